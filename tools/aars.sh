#!/bin/bash
# Maven puts no AAR on a class path: unpack the AARs that Maven copied into target/aars-*,
# their classes into target/classes (test-only AARs into target/test-classes), and link the
# app's resources with theirs through aapt into R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for a in $T/aars-main/*.aar $T/aars-test/*.aar; do
    name=$(basename "$a" .aar)
    out=$T/classes
    if [[ $a == $T/aars-test/* ]]; then
        [ -e "$T/aars-main/$name.aar" ] && continue
        out=$T/test-classes
    fi
    d=$T/aar/$name
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
    done
    if [ $out = $T/classes ] && [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    if [ $out = $T/classes ] && [ -s "$d/R.txt" ]; then
        pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
