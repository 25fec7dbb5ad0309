// Stand-in for the platform's interface of a saved search.
package wt.query;

public interface SearchHistory {

    wt.xml.XMLLob getXmlCriteria();
}
