/*
 * Holds one public static namespace string; the constructor and main are empty.
 */
package galtanix;

public class Prueba
{
    public static String biopaxString = "http://www.biopax.org/release/biopax-level2.owl#";

    public Prueba()
    {
        
    }
    
    
    public static void main(String[] args)
    {
    }
}
