/*
 * Plain holder of text descriptions of one file, with public fields and no logic.
 */
package com.norvevex.app.photo.editor.passport.visa;

public class FileData {
    public String fileDate ;
    public String fileDim ;
    public String fileName ;
    public String fileSize ;
    public String filePath;

}
