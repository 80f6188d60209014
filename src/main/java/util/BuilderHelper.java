package util;

public class BuilderHelper
{
    /** Appends each part in order. */
    public static void appendPairs(StringBuilder sb, String... parts)
    {
        for (String part : parts)
        {
            sb.append(part);
        }
    }
}
