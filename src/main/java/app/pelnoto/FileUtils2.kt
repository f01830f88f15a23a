/*
 * Streams an OkHttp response body into a hidden temporary file next to the target, starting at a
 * byte offset, then moves it onto the target path. writeFileToDisk calls writeFile, turns any
 * exception into false and always closes the body.
 */
package app.pelnoto

import com.velvatra.common.utils.FileLogger
import java.io.File
import java.io.RandomAccessFile
import okhttp3.ResponseBody

fun renameFileToTarget(sourceFile: File, targetFile: File): Boolean {
  // An existing target is deleted first and the delete result is ignored; only the result of
  // renameTo is returned.
  return if(targetFile.exists()){
    FileLogger.debugWithTag("FileUtils", "renameFileToTarget -> target file exists.")
    targetFile.delete()
    sourceFile.renameTo(targetFile)
  }else{
    FileLogger.debugWithTag("FileUtils", "renameFileToTarget -> target file not exists.")
    sourceFile.renameTo(targetFile)
  }
}

fun writeFile(responseBody: ResponseBody, file: File, offset: Long): Boolean {
  val fileParentFile = file.parentFile ?: run {
    FileLogger.debugWithTag("FileUtils", "fileParentFile is null")
    return false
  }

  if (!fileParentFile.exists()) {
    FileLogger.debugWithTag("FileUtils", "writeFile -> parentFile not exists")
    fileParentFile.mkdirs()
  }

  // For target "doc.pdf" the temp file is ".tmp_doc.pdf" in the same directory, so the rename
  // stays within one folder.
  val tempFile = File(fileParentFile, ".tmp_" + file.name)
  val randomAccessFile = RandomAccessFile(tempFile, "rw")
  var record = 0
  try {
    // Writing overwrites from offset onward, and an offset past the end extends the file.
    randomAccessFile.seek(offset)

    val byteArray = ByteArray(4096)

    while (true){
      val len = responseBody.byteStream().read(byteArray)
      if (len == -1)break
      randomAccessFile.write(byteArray, 0, len)
      record +=len
    }
  } finally {
    randomAccessFile.close()
  }
  val renamed = renameFileToTarget(tempFile, file)
  FileLogger.debugWithTag("FileUtils", "writeFile -> record = $record")
  responseBody.byteStream().close()
  return renamed
}


fun writeFileToDisk(responseBody: ResponseBody, targetPath: String, offset: Long = 0L): Boolean {
  val file = File(targetPath)
  FileLogger.debugWithTag("FileUtils", "writeFileToDisk")
  if(file.exists()){
    FileLogger.debugWithTag("FileUtils", "download -> file size = ${file.length()}")
  }

  try {
    // Exceptions thrown by writeFile, including from opening the RandomAccessFile, are caught
    // below and yield false.
    return writeFile(responseBody, file, offset)
  }catch (e: Exception){
    FileLogger.errorWithTag("FileUtils", "download -> error = $e")
  }finally {
    responseBody.close()
  }
  return false
}
