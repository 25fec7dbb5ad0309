package wt.content;

import wt.fc.collections.WTSet;
import wt.util.WTException;

/**
 * The server-side part of the content service.
 */
public interface ContentServiceSvr {

    /** Deletes the content items and their links to their holders. */
    void deleteContent(WTSet contents) throws WTException;

    /** Reads the chapters (FvFraction) of chaptered content into its chapter info. */
    void populateChapterInfo(ApplicationData data) throws WTException;
}
