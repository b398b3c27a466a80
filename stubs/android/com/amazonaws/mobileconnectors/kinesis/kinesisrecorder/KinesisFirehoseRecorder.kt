// A plain stand-in for the AWS Kinesis Firehose recorder, because the AWS Kinesis SDK is not served.
// The app only builds one (io.common.AWSInitializer) and hands it to AnalyticsRepositoryImpl, which
// keeps it and sends nothing through it, so it has no other member.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder

import java.io.File

class KinesisFirehoseRecorder(val directory: File)
