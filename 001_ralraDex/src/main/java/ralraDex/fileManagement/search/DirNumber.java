package ralraDex.fileManagement.search;

/**
 * A folder number as written in dl.asr and fl.asr: the digits 1-9 (bijective base nine)
 * followed by one '0', so the written form ends in '0' and holds no other '0'; 0 is "0", 1 is
 * "10", 9 is "90" and 10 is "110".
 */
public class DirNumber
{
    private int number;

    public DirNumber(int number)
    {
        this.number = number;
    }

    /**
     * Parses what toString wrote.
     */
    public DirNumber(String str)
    {
        number = 0;
        // The trailing '0' is skipped: "110" reads "11" as 1 * 9 + 1 = 10.
        for (int i = 0, digits = str.length() - 1; i < digits; i++)
            number = number * 9 + (str.charAt(i) - '0');
    }

    public void addOne()
    {
        number++;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DirNumber && ((DirNumber) obj).number == number;
    }

    @Override
    public DirNumber clone()
    {
        return new DirNumber(number);
    }

    @Override
    public String toString()
    {
        StringBuilder digits = new StringBuilder("0");
        // Each step takes the lowest digit 1-9: 10 gives '1', then (10 - 1) / 9 = 1 gives '1', so
        // "110". A number of 0 or below writes "0".
        for (int n = number; n > 0; n = (n - 1) / 9)
            digits.insert(0, (char) ('1' + (n - 1) % 9));
        return digits.toString();
    }
}
