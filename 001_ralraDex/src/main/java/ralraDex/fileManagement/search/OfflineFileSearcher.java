/*
 * Maintains an on-disk index of the files and directories under the file access manager's access
 * directories and answers name searches from it. buildList, run periodically by a low-priority
 * builder thread, walks each access directory depth first, writing directories to dl.asr and files
 * to fl.asr, each line prefixed by its parent directory's number; it writes timestamped files
 * first and renames them over the final names. search reads both lists in step, rebuilds full
 * paths from those numbers and filters each entry through compareToFileName. The single instance
 * is created eagerly and starts its builder thread from the constructor.
 */
package ralraDex.fileManagement.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ralraDex.StringFunctions;
import ralraDex.Tuple;
import ralraDex.fileManagement.AccessDS;
import ralraDex.fileManagement.AccessDirObject;
import ralraDex.fileManagement.DirObject;
import ralraDex.fileManagement.FileAccessManager;
import ralraDex.fileManagement.QueryAnswer;

public class OfflineFileSearcher implements FileSearcher
{
    /**
     * The final index files live in the working directory; buildList also writes temporary
     * dl<millis>.asr and fl<millis>.asr files beside them, which deleteOldFiles clears.
     */
    private static final String DIR_LIST_FILE_NAME_NO_EXTENSION = "dl";
    private static final String FILE_LIST_FILE_NAME_NO_EXTENSION = "fl";
    private static final String FILE_EXTENSION = "asr";
    private static final String DIR_LIST_FILE_NAME = DIR_LIST_FILE_NAME_NO_EXTENSION + "." + FILE_EXTENSION;
    private static final String FILE_LIST_FILE_NAME = FILE_LIST_FILE_NAME_NO_EXTENSION + "." + FILE_EXTENSION;
    /**
     * Shared with the builder thread, which keeps looping only while this is true; startBuilding
     * treats true as already running.
     */
    private volatile boolean keepBuilding;
    /**
     * Set while buildList runs so that a call made during a build returns without writing the same
     * temporary and final files.
     */
    private boolean nowBuilding = false;
    private OfflineFileSearcherBuilderThread builderThread = null;
    private FileAccessManager fam = FileAccessManager.getInstance();
    /**
     * Created during class initialization, so the first use of the class also starts the builder
     * thread.
     */
    private static OfflineFileSearcher instance = new OfflineFileSearcher();

    private OfflineFileSearcher()
    {
        startBuilding();
    }

    public static OfflineFileSearcher getInstance()
    {
        return instance;
    }

    public boolean getKeepBuilding()
    {
        return keepBuilding;
    }

    /**
     * Only clears the flag; the builder thread sees it at its next loop check, after its current
     * build and sleep finish.
     */
    public void stopBuilding()
    {
        keepBuilding = false;
    }

    /**
     * Stops only the current thread's own flag; keepBuilding stays true, so a later startBuilding
     * returns without starting another thread.
     */
    public void close()
    {
        builderThread.stopBuildig();
    }

    /**
     * Sets the flag before starting the thread so the new thread's first loop check passes; a
     * previous thread is only asked to stop and may finish its current build and sleep first.
     */
    public synchronized void startBuilding()
    {
        if (keepBuilding)
            return;

        keepBuilding = true;
        if (builderThread != null)
            builderThread.stopBuildig();

        builderThread = new OfflineFileSearcherBuilderThread(this);
        builderThread.setPriority(Thread.MIN_PRIORITY);
        builderThread.start();
    }

    /**
     * Returns null for a null or empty query or an index line that cannot be parsed; on a read
     * error, including missing index files, it returns the matches gathered so far with index 0.
     * Matches are counted in index order, each directory before its own files; the first startFrom
     * are skipped and at most maxObjectsNum are kept.
     */
    public QueryAnswer search(String query, List<String> pathList, int maxObjectsNum, int startFrom, boolean matchCase, boolean noDirectory, boolean noPartOfName, boolean noExtention)
    {
        if (query == null || query.equals(""))
            return null;

        List<DirObject> list = new ArrayList<DirObject>();

        String fileLine = null;
        String lastFileLine = null;
        int index;
        String currentDir;
        DirNumber maxDirNumber;
        BufferedReader inDir = null;
        BufferedReader inFile = null;

        try
        {
            // Mirrors the counter buildList advances after writing each directory line, so this is
            // the number of the directory line being read.
            maxDirNumber = new DirNumber(1);
            currentDir = null;
            inDir = new BufferedReader(new FileReader(DIR_LIST_FILE_NAME));
            inFile = new BufferedReader(new FileReader(FILE_LIST_FILE_NAME));
            String dirLine;

            // Acts as a stack of the current ancestor chain: entries before nextListIndex run from
            // the root entry, numbered 0 and parent of every top-level entry, down to the last
            // directory read.
            List<Tuple<String, DirNumber>> dirNumberList = new ArrayList<Tuple<String, DirNumber>>();
            dirNumberList.add(new Tuple<String, DirNumber>("", new DirNumber(0)));

            int itemsIndex = 0;
            int addedItemsCounter = 0;
            int nextListIndex = 1;
            
            // readLine runs before the limit test, so when the limit stops the loop one more
            // directory line has already been consumed, which the index computation below accounts
            // for.
            while ((dirLine = inDir.readLine()) != null && addedItemsCounter < maxObjectsNum)
            {
                DirNumber parentDirNumber = null;

                try
                {
                    // Group 1 is everything up to and including the first '0' and is read as the
                    // parent number; separators after it are skipped and the rest is the name
                    // relative to that parent.
                    Pattern regex = Pattern.compile("(.*?0)[\\\\/]*(.*)", Pattern.CANON_EQ);
                    Matcher matcher = regex.matcher(dirLine);

                    if (!matcher.find())
                        return null;

                    parentDirNumber = new DirNumber(matcher.group(1));
                    currentDir = matcher.group(2);
                }
                catch (PatternSyntaxException ex)
                {
                    System.err.println(ex.getMessage());
                }

                Tuple<String, DirNumber> dirAndDirNumber;

                // find the parent directory among the already read ones and build the full path
                for (int i = nextListIndex - 1; i >= 0; i--)
                {
                    dirAndDirNumber = dirNumberList.get(i);
                    if (dirAndDirNumber.getObject2().equals(parentDirNumber))
                    {
                        String prevDir = dirAndDirNumber.getObject1();
                        if (!prevDir.equals("") && !prevDir.endsWith(File.separator))
                            prevDir += File.separator;

                        currentDir = prevDir + currentDir;
                        if (!currentDir.endsWith(File.separator))
                            currentDir += File.separator;

                        // Since buildList writes directories depth first, the parent lies on the
                        // current chain; cutting the chain right after it drops finished subtrees,
                        // whose entries stay in the list but are never scanned again.
                        nextListIndex = i + 1;
                        break;
                    }
                }

                // The new directory becomes the top of the chain; a clone is stored because
                // maxDirNumber itself is advanced after each directory.
                dirNumberList.add(nextListIndex++, new Tuple<String, DirNumber>(currentDir, maxDirNumber.clone()));

                if (compareToFileName(query, currentDir, pathList, matchCase, noPartOfName, noExtention))
                {
                    // itemsIndex counts every match, so paging is by match position: with
                    // startFrom 20 the first 20 matches are skipped and the 21st is the first
                    // added.
                    if (itemsIndex++ >= startFrom)
                    {
                        list.add(new DirObject(currentDir, true, false));
                        addedItemsCounter++;
                    }
                }

                // lastFileLine holds a line read ahead that belonged to a later directory, so it
                // is reused here instead of reading past it.
                if (lastFileLine == null)
                {
                    fileLine = inFile.readLine();
                    if (fileLine != null)
                        lastFileLine = fileLine;
                }
                else
                    fileLine = lastFileLine;

                // File lines come grouped by directory number in the same order as directory
                // lines, so this consumes lines while their number equals the current directory's.
                while (fileLine != null && addedItemsCounter < maxObjectsNum)
                {
                    DirNumber dirNumber = null;
                    String fileName = null;

                    try
                    {
                        Pattern regex = Pattern.compile("(.*?0)[\\\\/]*(.*)", Pattern.CANON_EQ);
                        Matcher matcher = regex.matcher(fileLine);

                        if (!matcher.find())
                            return null;

                        dirNumber = new DirNumber(matcher.group(1));
                        fileName = matcher.group(2);
                    }
                    catch (PatternSyntaxException ex)
                    {
                        System.err.println(ex.getMessage());
                    }

                    // A line for another directory ends this directory's files and stays in
                    // lastFileLine for the next one.
                    if (!dirNumber.equals(maxDirNumber))
                        break;

                    String pathAndFile = currentDir + fileName;

                    if (compareToFileName(query, pathAndFile, pathList, matchCase, noPartOfName, noExtention))
                    {
                        if (itemsIndex++ >= startFrom)
                        {
                            list.add(new DirObject(pathAndFile, false, false));
                            addedItemsCounter++;
                        }

                    }
                    
                    if ((fileLine = inFile.readLine()) != null)
                        lastFileLine = fileLine;
                }

                maxDirNumber.addOne();
            }

            // Example with startFrom 20 and maxObjectsNum 10: reaching the limit while directory
            // lines remain gives 31, while running out of directories after 7 matches gives 27.
            if (dirLine == null)
                index = startFrom + addedItemsCounter;
            else
                index = startFrom + addedItemsCounter + 1;
        }
        catch (IOException ioe)
        {
            System.err.println(ioe.getMessage());
            return new QueryAnswer(list, 0);
        }
        finally
        {
            try
            {
                if (inDir != null)
                    inDir.close();
                if (inFile != null)
                    inFile.close();
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.getMessage());
            }
        }

        return new QueryAnswer(list, index);
    }

    /**
     * Accepts an entry only when its directory part starts with one of the pathList prefixes, so
     * an empty pathList matches nothing. The name is then cut to its last component, optionally
     * without extension and lower-cased, and compared with the query: wildcard queries through a
     * regular expression, others by equality when noPartOfName is set and by substring otherwise.
     */
    private static boolean compareToFileName(String query, String fileName, List<String> pathList, boolean matchCase, boolean noPartOfName, boolean noExtention)
    {
        fileName = StringFunctions.changeSlashToSlash(fileName, File.separatorChar);
        boolean pathOk = false;

        for (int i = 0, pathListSize = pathList.size(); i < pathListSize; i++)
        {
            String path = pathList.get(i);
            path = StringFunctions.changeSlashToSlash(path, File.separatorChar);

            if (StringFunctions.pathWithoutFileName(fileName).startsWith(path))
            {
                pathOk = true;
                break;
            }
        }

        if (!pathOk)
            return false;

        fileName = StringFunctions.fileNameFromPath(fileName);
        if (noExtention)
            fileName = StringFunctions.removeExtention(fileName);
        
        if (!matchCase)
        {
            query = query.toLowerCase();
            fileName = fileName.toLowerCase();
        }

        if (query.contains("*") || query.contains("?"))
        {
            query = StringFunctions.charsStringToChar(query, '*');
            query = StringFunctions.charsStringToChar(query, '?');

            // Only '*' and '?' are translated; any other regex metacharacter in the query keeps
            // its regex meaning, and a pattern that fails to compile counts as no match.
            String regex = getRegexToSearch(query);

            try
            {
                Pattern pattern = Pattern.compile(regex, Pattern.CANON_EQ);
                Matcher matcher = pattern.matcher(fileName);

                if (!matcher.find())
                    return false;

                String match = matcher.group();
                // find accepts a match anywhere in the name; with noPartOfName it must span the
                // whole name. Example: query a?c becomes a.c, which finds abc inside xabc, length
                // 3 against 4, so it is rejected.
                return noPartOfName? match.length() == fileName.length() : true;
            }
            catch (PatternSyntaxException ex)
            {
                System.err.println(ex.getMessage());
                return false;
            }
        }
        else
            return noPartOfName? fileName.equals(query) : fileName.contains(query);
    }

    /**
     * Example: r*.t?t becomes r.*.t.t; the replacements contain no '$' or backslash, so replaceAll
     * inserts them literally.
     */
    private static String getRegexToSearch(String query)
    {
        String regex = query.replaceAll(Pattern.quote("*"), ".*");
        return regex.replaceAll(Pattern.quote("?"), ".");
    }

    /**
     * A call while nowBuilding is set returns at once. Searches keep reading the previous dl.asr
     * and fl.asr until the renames at the end replace them; if a temporary file cannot be created
     * the build ends without touching the final files.
     */
    public void buildList()
    {
        if (nowBuilding)
            return;

        synchronized(this)
        {
            nowBuilding = true;
        }

        // Clears leftovers of earlier builds; the final dl.asr and fl.asr survive because the
        // patterns need at least one character between the prefix and .asr.
        deleteOldFiles();

        try
        {
            // Timestamped names keep the files being written apart from the ones search is
            // reading.
            File dirFile = new File(DIR_LIST_FILE_NAME_NO_EXTENSION + new Date().getTime() + '.' + FILE_EXTENSION);
            File fileFile = new File(FILE_LIST_FILE_NAME_NO_EXTENSION + new Date().getTime() + '.' + FILE_EXTENSION);

            PrintWriter dirOut = new PrintWriter(new FileOutputStream(dirFile), true);
            PrintWriter fileOut = new PrintWriter(new FileOutputStream(fileFile), true);

            AccessDS aDS = fam.getAccessDirList();
            // One counter shared by the whole walk keeps directory numbers unique across all
            // access directories; top-level entries name the parent "0", which search maps to its
            // root entry.
            DirNumber maxParentAccessDirNumber = new DirNumber(0);
            for (int i = 0, aDSSize = aDS.size(); i < aDSSize; i++)
            {
                AccessDirObject accessDirObject = aDS.get(i);
                // Each access directory's real path is replaced in the written lines by the
                // ~user/:connection/accessPath form, so search results show that form rather than
                // the real location.
                addFileToList(dirOut, fileOut, accessDirObject.getRealPath(), accessDirObject.getRealPath(), '~' + fam.getUserName() + '/' + ':' + fam.getConnectionName() + '/' + accessDirObject.getAccessPath(), "", "0", maxParentAccessDirNumber);
            }

            dirOut.close();
            fileOut.close();

            changeFileName(dirFile, new File(DIR_LIST_FILE_NAME));
            changeFileName(fileFile, new File(FILE_LIST_FILE_NAME));
        }
        catch (FileNotFoundException e)
        {
            System.err.println(e.getMessage());
        }

        synchronized(this)
        {
            nowBuilding = false;
        }
    }

    /**
     * Writes one entry and, for a directory, recurses into its contents; entries that no longer
     * exist are skipped. A line is the entry's access path with its parent's access path replaced
     * by the parent's number, or '0' plus a separator for a top-level entry.
     */
    private void addFileToList(PrintWriter dirOut, PrintWriter fileOut, String fileName, String realPath, String accessPath, String parentAccessDir, String parentAccessDirNumber, DirNumber maxAccessDirNumber)
    {
        // A bare drive name such as C: gets a separator so that the File names the drive's root.
        if (fileName.endsWith(":"))
            fileName += File.separator;

        File file = new File(fileName);
        if (!file.exists())
            return;
        // Keeps the separator after the replaced prefix: with realPath /data/ and accessPath
        // ~u/:c/docs, /data/a.txt becomes ~u/:c/docs/a.txt instead of ~u/:c/docsa.txt.
        if (realPath.endsWith(File.separator) && !accessPath.endsWith(File.separator))
            realPath = realPath.substring(0, realPath.length() - 1);

        String fileToWrite = StringFunctions.replaceFirst(fileName, realPath, accessPath);
        if (parentAccessDir.equals(""))
            fileToWrite = '0' + File.separator + fileToWrite;
        else
            fileToWrite = StringFunctions.replaceFirst(fileToWrite, parentAccessDir, parentAccessDirNumber.toString());
        
        if (file.isDirectory())
        {
            dirOut.println(fileToWrite);

            String currentDir = file.getPath();
            // Taken from the path before a trailing separator is added, so the separator after it
            // stays in the children's lines; search skips it when parsing.
            String currentAccessDir = StringFunctions.replaceFirst(currentDir, realPath, accessPath);
            if (!currentDir.endsWith(File.separator))
                currentDir += File.separator;

            List<String> fileList = getOrderedFileInDirectoryList(currentDir, file.list(), true);

            // Advanced after this directory's own line and before its children, so the children
            // carry the same number that search assigns when it reads this line.
            maxAccessDirNumber.addOne();
            parentAccessDirNumber = maxAccessDirNumber.toString();

            // File.list gives null for an unreadable directory, which then stays in the index with
            // no contents.
            if (fileList != null)
            {
                for (int i = 0, fileListSize = fileList.size(); i < fileListSize; i++)
                    addFileToList(dirOut, fileOut, currentDir + fileList.get(i), realPath, accessPath, currentAccessDir, parentAccessDirNumber, maxAccessDirNumber);
            }
        }
        else
        {
            fileOut.println(fileToWrite);
        }
    }

    private static boolean changeFileName(File oldFile, File newFile)
    {
        if (newFile.exists() && !newFile.delete())
            return false;

        return oldFile.renameTo(newFile);
    }

    /**
     * Scans the working directory and deletes every dl or fl file that has at least one character
     * before .asr; returns false if any deletion failed.
     */
    private boolean deleteOldFiles()
    {
        boolean answer = true;

        File currentDir = new File(".");
        String[] fileList = currentDir.list();

        for (int i = 0; i < fileList.length; i++)
        {
            String fileName = fileList[i];

            try
            {
                Pattern regex = Pattern.compile("^dl.+\\." + FILE_EXTENSION + "$", Pattern.CANON_EQ | Pattern.MULTILINE);
                Matcher matcher = regex.matcher(fileName);

                if(matcher.find())
                {
                    if (!new File(fileName).delete())
                        answer = false;
                }
                else
                {
                    regex = Pattern.compile("^fl.+\\." + FILE_EXTENSION + "$", Pattern.CANON_EQ | Pattern.MULTILINE);
                    matcher = regex.matcher(fileName);

                    if (matcher.find())
                    {
                        if (!new File(fileName).delete())
                            answer = false;
                    }
                }
            }
            catch (PatternSyntaxException e) {}
        }

        return answer;
    }

    /**
     * Returns the existing entries with files first, then directories, each group in listing
     * order, or null when the listing is null. Files first means buildList writes all of a
     * directory's file lines before any subdirectory's, which keeps fl.asr grouped in
     * directory-number order.
     */
    private static List<String> getOrderedFileInDirectoryList(String path, String[] fileList, boolean dirLast)
    {
        List<String> justDirList = new LinkedList<String>();
        List<String> justFileList = new LinkedList<String>();

        if (fileList == null)
            return null;

        for (int i = 0, listSize = fileList.length; i < listSize; i++)
        {
            File file = new File(path + fileList[i]);
            if (file.exists())
            {
                if (file.isDirectory())
                    justDirList.add(fileList[i]);
                else
                    justFileList.add(fileList[i]);
            }
        }

        justFileList.addAll(justDirList);
        return justFileList;
    }
}
