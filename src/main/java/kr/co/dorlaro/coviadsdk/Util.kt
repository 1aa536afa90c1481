/*
 * Converts an hours:minutes:seconds string to total seconds, returning -1 for blank, badly shaped
 * or non-integer input.
 */
package kr.co.dorlaro.coviadsdk

class Util {
    companion object {
        fun timeFormatToSeconds(format: String): Int {
            if (format.isBlank()) {
                return -1
            }

            val splitTime = format.split(":")
            if (splitTime.size != 3) {
                return -1
            }

            val hours = splitTime[0].toIntOrNull() ?: return -1
            val minutes = splitTime[1].toIntOrNull() ?: return -1
            val seconds = splitTime[2].toIntOrNull() ?: return -1

            // Example: 01:02:03 gives 3723; fields are not range-checked.
            return hours * 3600 + minutes * 60 + seconds
        }
    }
}
