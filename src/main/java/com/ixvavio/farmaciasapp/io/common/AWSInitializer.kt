/*
 * Creates the app-wide Firehose recorder over the cache directory; reading firehose before init
 * throws.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder

object AWSInitializer {

    lateinit var firehose: KinesisFirehoseRecorder

    fun init(context: Context) {
        firehose = KinesisFirehoseRecorder(context.cacheDir)
    }
}
