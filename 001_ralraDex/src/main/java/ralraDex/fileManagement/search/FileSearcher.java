/*
 * Contract for a name search over given path prefixes that returns one page of matching files and
 * directories.
 */
package ralraDex.fileManagement.search;

import java.util.List;

import ralraDex.fileManagement.QueryAnswer;

public interface FileSearcher
{
    QueryAnswer search(String query, List<String> pathList, int maxObjectsNum, int startFrom, boolean matchCase, boolean noDirectory, boolean noPartOfName, boolean noExtention);
    void close();
}
