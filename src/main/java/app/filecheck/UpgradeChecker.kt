/*
 * Checks whether a .zip or .ozip file is an upgrade package for this device and builds an
 * UpgradeInfo for it. scanPackage first tries the encrypted layout through scanEncryptedPackage,
 * then, unless encryptSupported is set, reads the metadata entry of a plain zip. Both paths send
 * the metadata text through parseVersionInfo, which uses parseIdLine on the ota-id line, then set
 * the wipe flag and the forced flag from compareVersion. Every comparison is against
 * deviceVersion, which is read once from PropertyCompat.countryCode when the checker is built.
 */
package app.filecheck

import app.compat2.PropertyCompat
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.GregorianCalendar
import java.util.Locale
import java.util.zip.ZipException
import java.util.zip.ZipFile

/**
 * When encryptSupported is true, scanPackage accepts only packages that pass scanEncryptedPackage.
 */
class UpgradeChecker(val encryptSupported: Boolean) {
    /**
     * Computed once at construction; a null value makes compareVersion return -1 for every
     * package.
     */
    val deviceVersion: PackageVersion? = readDeviceVersion()

    companion object DateParser {
        private const val TAG = "UpgradeVersionCheck"

        // Reads yyMMdd from the first six characters, so "210315" becomes 15 March 2021; shorter
        // input gives -1 and non-digits throw NumberFormatException.
        fun parseDate(str: String): Long {
            if (str.length < 6) {
                return -1L
            }
            val year = str.substring(0, 2).toInt() + 2000
            val month = str.substring(2, 4).toInt()
            val date = str.substring(4, 6).toInt()
            // The calendar starts at the current time and set changes only year, month and day, so
            // the result keeps the current hour, minute and second.
            val calendar = GregorianCalendar(Locale.CHINA)
            calendar.set(year, month - 1, date)
            return calendar.timeInMillis
        }
    }

    /**
     * [2.00GB] 需要控制小数点2位数
     * */
    val sizeFormat = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))

    /**
     * Uses the largest unit whose value is strictly above 1: 1536 gives "1.50KB", but exactly 1024
     * stays in bytes and becomes "1024.00B".
     */
    fun formatSize(size: Long): String {
        val newSize = size
        return when {
            newSize / (1024 * 1024 * 1024).toFloat() > 1 ->
                ensureDecimals(sizeFormat.format(newSize / (1024 * 1024 * 1024).toFloat()) + "GB", "GB")
            newSize / (1024 * 1024).toFloat() > 1 ->
                ensureDecimals(sizeFormat.format(newSize / (1024 * 1024).toFloat()) + "MB", "MB")
            newSize / (1024).toFloat() > 1 ->
                ensureDecimals(sizeFormat.format(newSize / (1024).toFloat()) + "KB", "KB")
            else -> {
                // The byte branch skips sizeFormat, so only here can a value lack a decimal point;
                // zero is written as "0.00" directly.
                val value = if (newSize == 0L) "0.00" else newSize.toString()
                ensureDecimals(value + "B", "B")
            }
        }
    }

    /**
     * Inserts ".00" before the unit when no point is present, e.g. "512B" becomes "512.00B"; the
     * unit must occur in the string.
     */
    fun ensureDecimals(scaledFileSize: String, scale: String): String {
        var value = scaledFileSize
        if (!value.contains(".")) {
            val beginIndex = value.indexOf(scale)
            value = value.substring(0, beginIndex) + ".00" + scale
        }
        return value
    }

    /**
     *  检测是否是新的加密升级包
     *  @param file ota 升级包文件
     * */
    fun scanEncryptedPackage(path: String, file: File): UpgradeInfo? {
        // 4176 bytes is the 16-byte header plus the 64 skipped bytes plus the 4096-byte metadata
        // block read below.
        if (file.length() < (64 + 4096 + 16).toLong()) {
            return null
        }
        var inputStream: InputStream? = null
        return try {
            val stream = FileInputStream(file).also { inputStream = it }
            val buffer = readFully(stream, 16)
            val head = try {
                // Decodes the 16 header bytes with the platform default charset before the prefix
                // check.
                String(buffer)
            } catch (e: UnsupportedEncodingException) {
                FileLogger.errorWithTag(TAG, e.message)
                null
            }

            FileLogger.verboseWithTag(TAG, "scanningPackage: head $head")
            if (head.isNullOrEmpty()) {
                runCatching { inputStream?.close() }
                return null
            }
            if (!head.startsWith("OPPOENCRYPT!")) {
                runCatching { inputStream?.close() }
                return null
            }
            // 跳过加密头部后读取元数据
            stream.skip(64)
            // After 16 header bytes and 64 skipped bytes, the metadata block starts at offset 80.
            val metadata = readFully(stream, 4096)
            runCatching {
                stream.close()
            }
            inputStream = ByteArrayInputStream(metadata)
            // parseVersionInfo closes the stream it is given, and the finally block closes it
            // again.
            val info = parseVersionInfo(inputStream!!)
            if (info == null) {
                runCatching { inputStream?.close() }
                return null
            }
            info.title = path
            if (!info.wipeData) {
                info.wipeData = readWipeFlag(inputStream!!)
            }
            // compareVersion returns 1 for a region mismatch or an older package, so those cases
            // also count as forced; only -1 leaves forced false.
            info.forced = compareVersion(info) >= 0

            // This path returns a result only when forced is true.
            if (!info.forced) {
                runCatching { inputStream?.close() }
                return null
            }
            FileLogger.verboseWithTag(TAG, "isNewEncryptOtaFile: PackageInfo $info")
            return info
        } catch (e: IOException) {
            return null
        } catch (e: IndexOutOfBoundsException) {
            return null
        } catch (e: NumberFormatException) {
            return null
        } finally {
            runCatching { inputStream?.close() }
        }
    }

    /**
     * Returns null for hidden, unreadable or non-file paths and for names not ending in .zip or
     * .ozip.
     */
    fun scanPackage(path: String): UpgradeInfo? {
        val file = File(path)
        if (file.isHidden || !file.isFile || !file.canRead()) {
            FileLogger.verboseWithTag(TAG, "scanningPackage $path")
            return null
        }
        val isZipSuffix = path.endsWith(".zip") || path.endsWith(".ozip")
        FileLogger.verboseWithTag(TAG, "scanningPackage: isZipSuffix = $isZipSuffix")
        if (!isZipSuffix) {
            return null
        }
        // The encrypted check runs first, and its result skips the model filter applied at the end
        // of this method.
        val encryptedPackage = scanEncryptedPackage(path, file)
        if (encryptedPackage != null) {
            return encryptedPackage
        }
        // On devices flagged encryptSupported, a plain zip is never parsed.
        if (encryptSupported) {
            FileLogger.debugWithTag(TAG, "package encrypt support only")
            return null
        }

        // The value of the try block passes through takeIf, so a parsed package is returned only
        // when isModelMatch accepts it.
        var zipFile: ZipFile? = null
        return try {
            zipFile = ZipFile(file)
            val entry = zipFile.getEntry("META-INF/com/android/metadata")
            if (entry == null) {
                FileLogger.verboseWithTag(TAG, "not a upgrade package")
                return null
            }
            var inputStream = zipFile.getInputStream(entry)
            val info = parseVersionInfo(inputStream) ?: let{
                inputStream.close()
                return null
            }
            info.title = path
            inputStream.close()

            // The same entry is opened a second time so readWipeFlag scans the metadata from its
            // first line.
            val metadataEntry = zipFile.getEntry("META-INF/com/android/metadata")
            if (metadataEntry == null) {
                return null
            }
            inputStream = zipFile.getInputStream(metadataEntry)
            info.wipeData = readWipeFlag(inputStream)
            inputStream.close()

            info.forced = compareVersion(info) >= 0

            // The label is the formatted file size, e.g. 2147483648 bytes gives "2.00GB".
            info.label=formatSize(file.length())
            FileLogger.warnWithTag(TAG, "scanningPackage info.size = ${info.label}")
            info
        } catch (e: ZipException) {
            val format = String.format(Locale.getDefault(), "not a zip(%s) -> %s", e.message, path)
            FileLogger.verboseWithTag(TAG, format)
            return null
        } catch (e: ArrayIndexOutOfBoundsException) {
            return null
        } catch (e: IOException) {
            FileLogger.infoWithTag(TAG, e.message)
            return null
        } finally {
            try {
                zipFile?.close()
            } catch (e: IOException) {
                FileLogger.infoWithTag(TAG, e.message)
            }
        }.takeIf { info ->
            info?.let { isModelMatch(it) } ?: false
        }
    }

    /**
     * Case-insensitive model equality is enough; otherwise only the special pairing in
     * isRealmeUpgrade can match. info.target must be non-null.
     */
    fun isModelMatch(info: UpgradeInfo): Boolean {
        val deviceVersion = deviceVersion
        val packageVersion = info.target
        if (null != deviceVersion && deviceVersion.model.equals(packageVersion!!.model, ignoreCase = true)) {
            return true
        }
        // realme 原型机可匹配指定型号的升级包
        return isRealmeUpgrade(deviceVersion, packageVersion)
    }

    /**
     * Returns -1 when there is no device version or the models neither match nor form the special
     * pairing, 1 when the regions differ, and otherwise 0 or 1 from the software versions.
     */
    fun compareVersion(info: UpgradeInfo): Int {
        val deviceVersion = deviceVersion ?: return -1
        val packageVersion = info.target
        if (!deviceVersion.model.equals(packageVersion!!.model, ignoreCase = true)) {
            if (!isRealmeUpgrade(deviceVersion, packageVersion)) {
                return -1
            }
        }
        // Either side having a region that differs, ignoring case, from the other side's region
        // gives 1; two null regions count as equal.
        return if (deviceVersion.region != null && !deviceVersion.region.equals(
                packageVersion?.region, ignoreCase = true)
        ) {
            1
        } else if (packageVersion?.region != null && !packageVersion.region.equals(
                deviceVersion.region, ignoreCase = true)
        ) {
            1
        } else {
            // The comparison is on strings: "V1.10" against "V1.9" is negative at the fourth
            // character, so the result is 0.
            if (deviceVersion.softVersion!!.compareTo(packageVersion?.softVersion!!) <= 0) 0 else 1
        }
    }

    /**
     * True only when the FeatureUtils check passes and the device model and package model are the
     * one hard-coded pair, compared ignoring case.
     */
    fun isRealmeUpgrade(deviceVersion: PackageVersion?, packageVersion: PackageVersion?): Boolean {
        // realme原型机[RMX1911EX]可使用型号为[RMX2030EX]的升级包
        if (FeatureUtils.isRealme() && deviceVersion != null && "RMX1911EX".equals(deviceVersion.model, ignoreCase = true)) {
            if ("RMX2030EX".equals(packageVersion!!.model, ignoreCase = true)) {
                return true
            }
        }
        return false
    }




    /**
     * Splits countryCode on "_"; fewer than four sections gives null.
     */
    fun readDeviceVersion(): PackageVersion? {
        val countryCode = PropertyCompat.countryCode
        val sections = countryCode?.split("_")
        if (null == sections) {
            FileLogger.errorWithTag(TAG, "deviceVersion: sections = null")
            return null
        }
        FileLogger.debugWithTag(TAG, "sections.length:" + sections.size)
        if (sections.size < 4) {
            return null
        }
        val version = PackageVersion()
        // Five sections are read in order as model, hard version, soft version, date and region.
        if (sections.size == 5) {
            version.model = sections[0]
            version.hardVersion = sections[1]
            version.softVersion = sections[2]
            version.buildDate = DateParser.parseDate(sections[3])
            if (sections.size > 4) {
                version.region = sections[4]
            }
        } else {
            // With four or six or more sections, the first holds model-region, the second
            // hard.soft1.soft2, and the fourth the date; e.g. "M1-EU_11.C.05_x_210315" yields
            // model M1, region EU, hard 11, soft C.05, and the date from "210315".
            val model = sections[0].split(("-").toRegex()).toTypedArray()
            if (model.size > 1) {
                version.model = model[0]
            } else {
                version.model = sections[0]
            }

            val versionSec = sections[1].split(("\\.").toRegex()).toTypedArray()
            // With fewer than three dotted parts, hard and soft versions stay null.
            if (versionSec.size >= 3) {
                version.hardVersion = versionSec[0]
                version.softVersion = versionSec[1] + "." + versionSec[2]
            }
            version.buildDate = DateParser.parseDate(sections[3])
            if (model.size > 1) {
                version.region = model[1]
            }
        }
        return version
    }

    /**
     * Parses the text after the first "=" as underscore-separated fields; fewer than four fields
     * or nothing after "=" gives null.
     */
    fun parseIdLine(value: String): UpgradeInfo? {
        FileLogger.verboseWithTag(TAG, "parseId line: $value")
        val position = value.indexOf('=')
        if (position == -1) {
            return null
        }
        val result = position + 1
        if (result >= value.length) {
            return null
        }
        val id = value.substring(result)
        val arr = id.split("_")
        if (4 > arr.size) {
            return null
        }
        val version = PackageVersion()
        // An optional "-" suffix on the first field becomes the region.
        val model = arr[0].split(("-").toRegex()).toTypedArray()
        version.model = model[0]
        if (model.size > 1) {
            version.region = model[1]
        }
        val info = UpgradeInfo()
        // Five fields are model, hard, soft, file name and date.
        if (arr.size == 5) {
            version.hardVersion = arr[1]
            version.softVersion = arr[2]
            version.buildDate = DateParser.parseDate(arr[4])
            info.fileName = arr[3]
        } else {
            val ver = arr[1]
            FileLogger.verboseWithTag(TAG, "hardSoftVersion = $ver")
            val ersionSec = ver.split("\\.".toRegex()).toTypedArray()
            version.hardVersion = ersionSec[0]
            version.softVersion = ersionSec[1] + "." + ersionSec[2]
            version.buildDate = DateParser.parseDate(arr[3])
            info.fileName = arr[2]
        }
        info.target = version
        return info
    }

    /**
     * Reads lines until EOF or until a wipe line has been seen and an ota-id line has already been
     * parsed. A later ota-id line replaces the earlier result, and a wipe line seen before the
     * ota-id line is still kept.
     */
    fun parseVersionInfo(inputStream: InputStream): UpgradeInfo? {
        var info: UpgradeInfo? = null
        var detectWipeFlag = false
        return try {

            val streamReader = InputStreamReader(inputStream, Charsets.UTF_8)
            val bufferedReader = BufferedReader(streamReader)
            do {
                val line = bufferedReader.readLine()
                if (line != null) {
                    if (line.startsWith("ota-id=")) {
                        info = parseIdLine(line)
                        continue
                    }
                    if (line != "wipe-data=1" && line != "wipe=1") {
                        continue
                    }
                    FileLogger.debugWithTag(TAG, "parseVersion wipe = true")
                    detectWipeFlag = true
                    if (info == null) {
                        continue
                    }
                }
                // Reached at EOF or after the break condition, so wipeData is true when a wipe
                // line appeared anywhere in the lines read.
                info?.wipeData = detectWipeFlag
                break
            }while(true)

            info
        } catch (e: IOException) {
            FileLogger.infoWithTag(TAG, e.message)

            info
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                FileLogger.errorWithTag(TAG, e.message)
            }
        }

    }


    /**
     * Returns true at the first line exactly equal to "wipe-data=1" or "wipe=1", false at EOF or
     * on an IOException, and always closes the stream.
     */
    fun readWipeFlag(inputStream: InputStream): Boolean {
        var detectWipeFlag = false
        return try {
            val streamReader = InputStreamReader(inputStream, Charsets.UTF_8)
            val bufferedReader = BufferedReader(streamReader)

            while (true) {
                val line = bufferedReader.readLine() ?: break
                if (line == "wipe-data=1" || line == "wipe=1") {
                    FileLogger.debugWithTag(TAG, "detectPackageWipeFlag wipe = true")
                    detectWipeFlag = true
                    break
                }
            }
            detectWipeFlag
        } catch (e: IOException) {
            FileLogger.infoWithTag(TAG, e.message)
            false
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                FileLogger.errorWithTag(TAG, e.message)
            }
        }
    }

    /**
     * Keeps calling read and adds up the counts until length bytes have been filled.
     */
    @Throws(IOException::class)
    fun readFully(stream: InputStream, length: Int): ByteArray {
        val buffer = ByteArray(length)
        var bufferIndex = 0
        while (bufferIndex < length) {
            bufferIndex += stream.read(buffer, bufferIndex, length - bufferIndex)
        }
        return buffer
    }
}
