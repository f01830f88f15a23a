/*
 * Declares the contract for resolving file key data from a view's context, plus the value types
 * that carry a file's name, size and time. KeyDataBean holds optional SizeValues and TimeValues,
 * and its getters turn them into a byte count or an epoch-millisecond timestamp, returning -1 when
 * the needed parts are missing. In SizeValues and in most TimeValues fields, -1 marks a part as
 * absent. A timestamp comes either from an absolute fileTime or from baseFileTime shifted by
 * deltaTime. Both paths go through a Calendar that starts at the current moment.
 */
package app.intent

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

interface KeyDataResolver {
    /**
     * Returns a list, so one input bean can yield several results or none.
     */
    fun resolve(viewExtraInfo: ViewExactInfo,keyData: KeyDataBean):List<KeyDataBean>


    /**
     * Plain holder compared field by field. equals and hashCode cover all five properties, so
     * instances with identical strings and version are interchangeable as map or set keys.
     */
    class ViewExactInfo(
        val viewExtraString:String,
        val viewExactActivity: String,
        val previewActivity: String,
        val packageName: String,
        val packageVersion: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is ViewExactInfo) {
                return false
            }
            if (viewExtraString != other.viewExtraString) {
                return false
            }
            if (viewExactActivity != other.viewExactActivity) {
                return false
            }
            if (previewActivity != other.previewActivity) {
                return false
            }
            if (packageName != other.packageName) {
                return false
            }
            if (packageVersion != other.packageVersion) {
                return false
            }
            return true
        }

        // Folds the same five fields that equals compares, using the usual 31 multiplier, so equal
        // objects always get equal hashes.
        override fun hashCode(): Int {
            var result = viewExtraString.hashCode()
            result = 31 * result + viewExactActivity.hashCode()
            result = 31 * result + previewActivity.hashCode()
            result = 31 * result + packageName.hashCode()
            result = 31 * result + packageVersion.hashCode()
            return result
        }

        override fun toString(): String {
            return "ViewExactInfo(viewExtraString=$viewExtraString, viewExactActivity=$viewExactActivity, previewActivity=$previewActivity, packageName=$packageName, packageVersion=$packageVersion)"
        }
    }

    /**
     * Mutable record whose defaults (empty name, sourceType -1, null size and times) describe a
     * bean that isValid rejects. The data class equals compares all nine properties.
     */
    data class KeyDataBean(
        var uid: String="",
        var fileName: String="",
        var fileSize: SizeValues? =null,
        var sourceType:Int=-1,
        var sourceName:String="",
        var fileTime:TimeValues? =null ,
        var baseFileTime:TimeValues? =null,
        var deltaTime:TimeValues? =null,
        var dbId:Int?=null
    ) {

        /**
         * Checks only for a non-empty fileName and a sourceType other than the -1 default. uid,
         * size, times and dbId are not checked.
         */
        fun isValid(): Boolean{
            return fileName.isNotEmpty() && sourceType!=-1
        }
        /**
         * @return long
         *
         * Uses fileTime when it is set, otherwise baseFileTime plus deltaTime; -1 when neither is available.
         */
        fun getFileTimeMillis():Long {
            // fileTime wins even when baseFileTime and deltaTime are also set. The delta path
            // needs both, so a base with no delta gives -1.
            val result =  when{
                fileTime!=null ->{
                    fileTime!!.toTimeStamp()
                }
                baseFileTime!=null && deltaTime!=null ->{
                    baseFileTime!!.plusDeltaTime(deltaTime!!)
                }
                else ->{
                    -1L
                }
            }
            Log.i("KeyDataBean", "getTimeLong fileTime ${fileTime}, baseFileTime ${baseFileTime}, deltaTime ${deltaTime}, result $result")
            return result

        }

        /**
         * A null fileSize gives -1. Otherwise the result is getSizeLong, which can itself return
         * -1.
         */
        fun getFileSizeBytes():Long{
            return fileSize?.getSizeLong() ?: -1L
        }

        companion object
    }

    /**
     * Describes a size as a unit multiplier applied to an integer part, plus a decimal part whose
     * digit count is decimalStringLength.
     */
    class SizeValues(
        val unitValue: Int,
        val unitIntValue: Long,
        val unitDecimalValue: Int,
        val decimalStringLength: Int
    ){
        /**
         * A field value of -1 marks that part as absent. Example: unitValue 1024, unitIntValue 3,
         * unitDecimalValue 5, decimalStringLength 1 gives 3072 + (1024 * 5 / 10 = 512) =
         * 3584.
         */
        fun getSizeLong(): Long {
            // Starts at -1, which is the value returned when neither part is present.
            var bytes: Long = -1
            if (unitIntValue != -1L) {
                // Int times Long is computed as Long, so a large integer part does not wrap at the
                // Int range.
                val unitIntSize = unitValue * unitIntValue
                bytes = unitIntSize.toLong()
            }

            // A length of 0 skips the decimal part. QQIntentProcess passes (1, size, 0, 0), so
            // only the integer product counts: 1 × 2048 = 2048.
            if (unitDecimalValue != -1 && decimalStringLength !=0) {
                // Divides by 10 raised to the digit count, so digits 25 with length 2 mean a
                // quarter of a unit: 1000 × 25 / 100 = 250. toLong then drops any remaining
                // fraction.
                val unitDecimalValuesSize = unitValue.toDouble() * unitDecimalValue / Math.pow(10.0, decimalStringLength.toDouble())
                bytes += unitDecimalValuesSize.toLong()
            }

            Log.i("SizeValues", "getSizeLongForSizeValues inputValues $this, outputResult $bytes")
            return bytes
        }
        /**
         * Compares the raw fields, not the resulting size, so unit 1024 × 3 and unit 3072 × 1 are
         * unequal even though both give 3072 bytes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SizeValues) return false

            if (unitValue != other.unitValue) return false
            if (unitIntValue != other.unitIntValue) return false
            if (unitDecimalValue != other.unitDecimalValue) return false
            if (decimalStringLength != other.decimalStringLength) return false

            return true
        }

        override fun hashCode(): Int {
            var result = unitValue.hashCode()
            result = 31 * result + unitIntValue.hashCode()
            result = 31 * result + unitDecimalValue.hashCode()
            result = 31 * result + decimalStringLength.toInt()
            return result
        }

        override fun toString(): String {
            return "SizeValues(unitValue=$unitValue, unitIntValue=$unitIntValue, unitDecimalValue=$unitDecimalValue, decimalStringLength=$decimalStringLength)"
        }

        companion object
    }

    /**
     * Calendar parts in which -1 means absent. monthValue is 1-based when used as a date, and
     * dayAjustValue is a day offset in which 0 means none.
     */
    class TimeValues(
        val yearValue: Int,
        val monthValue: Int,
        val dayValue: Int,
        val dayAjustValue: Int,
        val hourValue: Int,
        val minuteValue: Int,
        val secondValue: Int
    ){


        /**
         * Adds each present field of timeValues onto calendar as a relative amount, in the order
         * year, month, day, hour, minute, second. It reads no fields of this instance and ignores
         * dayAjustValue. Because -1 means absent, a delta of exactly -1 cannot be applied. Adding
         * months follows Calendar rules, so one month after January 31 lands on the last day of
         * February.
         */
        fun addTimeValues(calendar: Calendar, timeValues: TimeValues) {

            if (timeValues.yearValue != -1) {
                calendar.add(Calendar.YEAR, timeValues.yearValue)
            }

            if (timeValues.monthValue != -1) {
                calendar.add(Calendar.MONTH, timeValues.monthValue)
            }

            if (timeValues.dayValue != -1) {
                calendar.add(Calendar.DAY_OF_MONTH, timeValues.dayValue)
            }

            if (timeValues.hourValue != -1) {
                calendar.add(Calendar.HOUR_OF_DAY, timeValues.hourValue)
            }

            if (timeValues.minuteValue != -1) {
                calendar.add(Calendar.MINUTE, timeValues.minuteValue)
            }

            if (timeValues.secondValue != -1) {
                calendar.add(Calendar.SECOND, timeValues.secondValue)
            }


        }

        /**
         * Starts from the current time, so an absent year, month or day keeps today's value.
         */
        fun toCalendar(): Calendar{
            val calendar =  Calendar.getInstance()
            if (yearValue != -1) {
                calendar.set(Calendar.YEAR, yearValue)
            }

            if (monthValue != -1) {
                // Calendar months are 0-based, so monthValue 3 for March is stored as 2.
                calendar.set(Calendar.MONTH, monthValue - 1)
            }

            if (dayValue != -1) {
                calendar.set(Calendar.DAY_OF_MONTH, dayValue)
            }

            // Runs after the date fields are set, so it offsets from that date. Month 3, day 1 and
            // dayAjustValue -1 give the last day of February.
            if(dayAjustValue != 0){
                calendar.add(Calendar.DAY_OF_MONTH,dayAjustValue)
            }

            // Unlike the date parts, a missing hour, minute or second is set to 0 rather than kept
            // from now, so a date-only value lands at midnight.
            if (hourValue != -1) {
                calendar.set(Calendar.HOUR_OF_DAY, hourValue)
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0)
            }

            if (minuteValue != -1) {
                calendar.set(Calendar.MINUTE, minuteValue)
            } else {
                calendar.set(Calendar.MINUTE, 0)
            }

            if (secondValue != -1) {
                calendar.set(Calendar.SECOND, secondValue)
            } else {
                calendar.set(Calendar.SECOND, 0)
            }

            return calendar
        }

        /**
         * Returns toCalendar's instant in epoch milliseconds, as read in the default time zone.
         * The formatted string only feeds the log.
         */
        fun toTimeStamp(): Long {

            val calendar = toCalendar()
            val timeStamp = calendar.timeInMillis
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateString = sdf.format(Date(timeStamp))
            Log.i("TimeValues", "getTimeStamp timeValues: ${this}, timeStamp $timeStamp, timeString: $dateString")
            return timeStamp
        }


        /**
         * @param deltaTime offsets added on top of this time
         * @return long timestamp of this time shifted by deltaTime
         */
        fun plusDeltaTime(deltaTime: TimeValues): Long {

            // Builds this time as an absolute calendar, then applies deltaTime on top of it.
            // Example: month 5, day 30, hour 8 plus a delta of 3 days gives June 2 at 08:00:00 of
            // the current year, with the delta's other fields set to -1.
            val calendar = toCalendar()
            addTimeValues(calendar, deltaTime)

            val result = calendar.timeInMillis
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateString = sdf.format(Date(result))

            Log.i("TimeValues", "plusDeltaTimeValues timeValues: $this, deltaTime $deltaTime, timeStamp $result, timeString: $dateString")
            return result
        }

        /**
         * Compares all seven fields, including dayAjustValue, so two values that resolve to the
         * same instant can still be unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TimeValues) return false

            if (yearValue != other.yearValue) return false
            if (monthValue != other.monthValue) return false
            if (dayValue != other.dayValue) return false
            if (dayAjustValue != other.dayAjustValue) return false
            if (hourValue != other.hourValue) return false
            if (minuteValue != other.minuteValue) return false
            if (secondValue != other.secondValue) return false

            return true
        }

        override fun hashCode(): Int {
            var result = yearValue.hashCode()
            result = 31 * result + monthValue.hashCode()
            result = 31 * result + dayValue.hashCode()
            result = 31 * result + dayAjustValue.hashCode()
            result = 31 * result + hourValue.hashCode()
            result = 31 * result + minuteValue.hashCode()
            result = 31 * result + secondValue.hashCode()
            return result
        }

        override fun toString(): String {
            return "TimeValues(yearValue=$yearValue, monthValue=$monthValue, dayValue=$dayValue, dayAjustValue=$dayAjustValue, hourValue=$hourValue, minuteValue=$minuteValue, secondValue=$secondValue)"
        }

        companion object
    }
}
