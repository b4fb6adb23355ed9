/*
 * Treats a string as empty only when null or zero-length; whitespace counts as content.
 */
package azt.com.tools;

public class StringTool {
    public static boolean isEmpty(String s){
        if(s==null)return  true;
        if("".equals(s))return  true;
        return false;
    }
}
