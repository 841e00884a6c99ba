/*
 * Stand-in for the file picker library's ImagePickActivity, which no registry serves here: it
 * lists the image files in the device's Pictures folder and returns those tapped, "MaxNumber" of
 * them, as the "ResultPickImage" list of ImageFile.
 */
package com.vincent.filepicker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView

import com.vincent.filepicker.filter.entity.ImageFile

class ImagePickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val max_number = intent.getIntExtra("MaxNumber", 1)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val files = pictures.listFiles { file -> file.extension.lowercase() in listOf("jpg", "jpeg", "png") }
            ?.sortedBy { it.name } ?: emptyList()
        val picked = ArrayList<ImageFile>()

        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            picked.add(ImageFile().apply { path = files[position].path })
            if (picked.size >= max_number) {
                setResult(RESULT_OK, Intent().putParcelableArrayListExtra("ResultPickImage", picked))
                finish()
            }
        }
        setContentView(list)
    }
}
