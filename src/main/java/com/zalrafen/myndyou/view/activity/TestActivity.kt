/*
 * After showing activity_test, logs under the tag TESTTIME the current epoch time, a GMT-formatted
 * timestamp, and the name and offset of the default time zone.
 */
package com.zalrafen.myndyou.view.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.zalrafen.myndyou.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // Date().time counts milliseconds since the epoch in any zone, so the UTC, GMT and local
        // lines differ only by when each was read.
        Log.i("TESTTIME", "UTC: " + Date().time)
        val formatter = SimpleDateFormat("dd:MM:yyyy HH:mm:ss")
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        val datetime = "" + formatter.format(Date())
        println(datetime)
        Log.i("TESTTIME", "GMT: " + Date().time)
        val calendar = TimeZone.getDefault()
        Log.i("TESTTIME", " time zone GMT: " + calendar.getDisplayName(false, TimeZone.SHORT))
        Log.i("TESTTIME", " offset GMT: " + calendar.getOffset(Date().time))
        Log.i("TESTTIME", " local time : " + Date().time)
    }
}
