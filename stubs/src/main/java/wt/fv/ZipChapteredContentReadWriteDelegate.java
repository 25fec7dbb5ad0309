// Stand-in for the platform's default chaptered content reader: the chapters are the entries of a zip file.
package wt.fv;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import wt.objectstorage.ContentFile;
import wt.util.WTException;

public class ZipChapteredContentReadWriteDelegate implements ChapteredContentReadWriteDelegate {

    private ZipFile zip;

    public void setInput(ContentFile file) throws WTException {
        try {
            zip = new ZipFile(file.getFile());
        } catch (IOException e) {
            throw new WTException(e);
        }
    }

    public List<String> getAllChapterNames() {
        List<String> names = new ArrayList<>();
        zip.stream().forEach(e -> names.add(e.getName()));
        return names;
    }

    public long getChapterSize(String chapterName) {
        ZipEntry e = zip.getEntry(chapterName);
        return e == null ? 0 : e.getSize();
    }

    public InputStream getChapter(String chapterName) throws WTException {
        ZipEntry e = zip.getEntry(chapterName);
        try {
            return e == null ? null : zip.getInputStream(e);
        } catch (IOException x) {
            throw new WTException(x);
        }
    }

    public void finish() throws WTException {
        try {
            zip.close();
        } catch (IOException e) {
            throw new WTException(e);
        }
    }
}
