/*
 * Runs the periodic index rebuild for OfflineFileSearcher: while both its own flag and the
 * searcher's flag are set, it calls buildList when the "searcher" SingletoneCheckAndLock perform
 * returns true, then sleeps an hour.
 */
package ralraDex.fileManagement.search;

import ralraDex.singletone.SingletoneCheckAndLock;

public class OfflineFileSearcherBuilderThread extends Thread
{
    /**
     * One hour in milliseconds.
     */
    private static final long TIME_BETWEEN_SEARCH = 3600000;
    private OfflineFileSearcher offlineFileSearcher;
    private volatile boolean keepBuilding = true;

    public OfflineFileSearcherBuilderThread(OfflineFileSearcher offlineFileSearcher)
    {
        this.offlineFileSearcher = offlineFileSearcher;
    }

    public void stopBuildig()
    {
        keepBuilding = false;
    }

    @Override
    public void run()
    {
        while (keepBuilding && offlineFileSearcher.getKeepBuilding())
        {
            if ((new SingletoneCheckAndLock("searcher", false, false)).perform())
                offlineFileSearcher.buildList();

            System.gc();

            try
            {
                // An interrupt only ends the sleep early; the loop rechecks its flags and
                // continues.
                sleep(TIME_BETWEEN_SEARCH);
            }
            catch (InterruptedException ie)
            {
                System.err.println(ie.getMessage());
            }
        }
    }

}
