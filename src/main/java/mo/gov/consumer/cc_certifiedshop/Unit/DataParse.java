/*
 * Splits tab-separated text into rows. parseString drops the first line, so "h1\th2\na\tb" yields
 * [["a","b"]], and an input with one line yields an empty list.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataParse {

    public static HashMap<String, String> parseString2(String str){
        HashMap<String, String> result = new HashMap<>();

        return result;
    }

    public static List<String[]> parseString(String str){
        List<String[]> result = new ArrayList<>();
        String[] lines = str.split("\n");
        if(lines != null){
            // Skip the first line, split the rest by tab
            for(int i = 1; i < lines.length; i++){
                result.add(lines[i].split("\t"));
            }
        }
        return result;
    }
}
