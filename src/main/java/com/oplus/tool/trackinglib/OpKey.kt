package com.oplus.tool.trackinglib

/**
 * The keys of one tracked operation's event map: what was done, when and from where, the source
 * and target directories, and how many files of each media kind.
 */
enum class OpKey(val key: String) {
    OP("op"),
    OP_TIME("op_time"),
    OP_PATH("op_path"),
    DIR_PATH("dir_path"),
    TGT_DIR_PATH("tgt_dir_path"),
    ALL_NUM("all_num"),
    IMAGE_NUM("image_num"),
    AUDIO_NUM("audio_num"),
    VIDEO_NUM("video_num")
}
