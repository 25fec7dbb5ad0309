// Stand-in for the platform's reader of chaptered content (a file holding named chapters).
package wt.fv;

import java.io.InputStream;
import java.util.List;

import wt.objectstorage.ContentFile;
import wt.util.WTException;

public interface ChapteredContentReadWriteDelegate {

    void setInput(ContentFile file) throws WTException;

    List<String> getAllChapterNames() throws WTException;

    long getChapterSize(String chapterName) throws WTException;

    /** The chapter's bytes, or null when there is no such chapter. */
    InputStream getChapter(String chapterName) throws WTException;

    void finish() throws WTException;
}
