package com.oplus.interconnect.share.sdk.data

import com.oplus.interconnect.share.sdk.logger.SdkLogger

/**
 * Holds the records of one share. The records list is stored as given and exposed by reference, so
 * callers share it.
 */
class SharedData (
    private val mRecords: MutableList<SharedRecord> = mutableListOf(),
    private val mMultiChannelPkgNames: MutableList<String>? = mutableListOf(),
    private val name: String? = "",
    private val isReShare: Boolean = false
) {
    private val logger = SdkLogger.getDefault(tag = "SharedData")

    /**
     * Copies the varargs into a new mutable list, so later addRecord calls leave the caller's
     * array untouched.
     */
    constructor(vararg record: SharedRecord) : this(record.toMutableList())

    /**
     * Add-user should call this method to add share record
     *
     * @param record [SharedRecord] meta data about share resource
     */
    fun addRecord(record: SharedRecord) {
        logger.debug("addRecord: records = $record")
        this.mRecords.add(record)
    }

    /**
     * Get the data name of SharedData, to check shared data whether from share-center drawer or not
     */
    fun geSharedDataName(): String? {
        return this.name
    }

    /**
     * Get the pkg names to multi-channel action through [Share.getSharedData]
     *
     * @return [List<String>] return pkg names related to the Intent
     */
    fun getPkgNames(): List<String>? {
        // Returns null when the object was constructed with null, which is distinct from an empty
        // list.
        logger.debug("getPkgNames: pkgNames $mMultiChannelPkgNames")
        return this.mMultiChannelPkgNames
    }

    /**
     * Get the record list of SharedData, add-user should call this method to get the mRecords
     *
     * @return [MutableList<SharedRecord>] share resource, like text, image, etc.
     */
    fun getRecords(): MutableList<SharedRecord> {
        logger.debug("getRecords: records $mRecords")
        // Returns the internal list itself, not a copy, so a caller's edits change this
        // SharedData.
        return this.mRecords
    }

    fun getSharedDataIsReShare(): Boolean {
        return this.isReShare
    }
}
