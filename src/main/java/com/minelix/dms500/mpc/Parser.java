/*
 * Classifies one line of a server reply. parserFeed returns a new Parser whose mResult says
 * whether the line ended the reply, carried a name-value pair, reported an ACK error or was
 * malformed, and it fills the matching fields. The instance helpers then read a pair's value by
 * name.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Parser implements Serializable {
    public static enum ParserResult {
        MPD_PARSER_MALFORMED,
        MPD_PARSER_SUCCESS,
        MPD_PARSER_ERROR,
        MPD_PARSER_PAIR
    };

    /* -------------------------------------------------------------------------- */
    public static String TrimLeft(String value) {
        // Removes at most one leading space: " x" becomes "x", but "  x" keeps one space.
        if (value.startsWith(" ")) {
            return value.substring(1, value.length());
        } else
            return value;
    }


    public static Parser parserFeed(String chunk){
        Parser parser = new Parser();
        if(chunk == null){
            return null;
        }else if(chunk.isEmpty()){
            return null;
        } else if( chunk.compareTo("OK") == 0) {
            parser.mResult = Parser.ParserResult.MPD_PARSER_SUCCESS;
        } else if( chunk.compareTo("list_OK") == 0) {
            parser.mResult = Parser.ParserResult.MPD_PARSER_SUCCESS;
        } else if (chunk.startsWith("ACK")) {
            // parse the offending ACK line: ACK [error@command_listNum]
            // {current command} message_text
            int a = chunk.indexOf('[');
            // Example: ACK [50@0] {play} No such song gives mCode 50, mCommandListAt 0, mCommand
            // play and mMessage No such song.
            int b = chunk.indexOf('@');
            if (b <= a || a <= 0) {
                parser.mResult = Parser.ParserResult.MPD_PARSER_ERROR;
                return parser;
            }
            // Integer.valueOf throws NumberFormatException out of parserFeed if the text between [
            // and @ is not a number.
            parser.mCode = Integer.valueOf(chunk.substring(a + 1, b));
            a = b;
            b = chunk.indexOf(']', a);
            if (b < 0) {
                parser.mResult = Parser.ParserResult.MPD_PARSER_MALFORMED;
                return parser;
            }

            parser.mCommandListAt = Integer.valueOf(chunk.substring(a + 1, b));

            a = chunk.indexOf('{');
            b = chunk.indexOf('}');
            if (b <= a || a <= 0) {
                parser.mResult = Parser.ParserResult.MPD_PARSER_ERROR;
            }else{
                parser.mCommand = chunk.substring(a + 1, b);
            }
            if(b < chunk.length()){
                parser.mMessage = chunk.substring(b + 1).trim();
            }
            parser.mResult = Parser.ParserResult.MPD_PARSER_ERROR;
        } else {
            int a;
            // Splits at the first colon only: file: a:b.mp3 gives name file and value a:b.mp3. A
            // line with no colon is malformed.
            int b = chunk.indexOf(':');
            if (b < 0) {
                parser.mResult = Parser.ParserResult.MPD_PARSER_MALFORMED;
                return parser;
            }
            a = 0;
            parser.mName  = chunk.substring(a, b).trim();
            a = b + 1;
            parser.mValue = Parser.TrimLeft(chunk.substring(a));

            parser.mResult = Parser.ParserResult.MPD_PARSER_PAIR;
        }
        return parser;
    }

    /**
     * Returns -1 for any text that is not an int, so a real -1 looks the same as a failure.
     */
    public static int string2Int(String value)	{
        int ret = -1;
        try	{
            ret = Integer.valueOf(value);
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }

    /**
     * Returns -1 unless this Parser holds a pair with exactly this name and an int value.
     */
    public int getIntValue(String name){
        int ret = -1;
        if(mName != null && name != null && mName.compareTo(name)==0){
            try	{
                ret = Integer.valueOf(mValue);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public String getStringValue(String name){
        if(mName != null && name != null && mName.compareTo(name)==0){
            return mValue;
        }
        return null;
    }

    /**
     * Set only for ACK lines; pairs leave mCode and mCommandListAt at 0.
     */
    public int mCode = 0;
    public int mCommandListAt = 0;
    public String mCommand = null;
    public String mMessage = null;
    public String mName = null;
    public String mValue = null;

    public ParserResult mResult;
}
