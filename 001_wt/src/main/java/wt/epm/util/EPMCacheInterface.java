package wt.epm.util;

/** Marks a cache of CAD documents and their structure (the upload cache). */
public interface EPMCacheInterface
{
}
