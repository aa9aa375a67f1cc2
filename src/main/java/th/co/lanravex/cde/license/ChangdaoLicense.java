/*
 * Builds a fixed text banner by joining three constant strings in a set order: a header rule, a
 * block of ASCII letter art, and a footer. The footer holds product details, a list of
 * dependencies and a permission notice. Nothing takes input or keeps state, so every call returns
 * the same text.
 */
package th.co.lanravex.cde.license;

public class ChangdaoLicense {
	 /**
	  * Starts from an empty string and appends header, art and footer in that order; the order is
	  * what the printed banner shows from top to bottom.
	  */
	 public static String generate(){
		 String key="";
		 key+=getHeader();
		 key+=getLogo();
		 key+=getFooter();
		 return key;
	 }
	 
     private static String getHeader(){
         // Leading and trailing newlines put the rule on its own line even when printed right
         // after other output.
         String header="\n====================================== Permission license  ======================================================\n";
         return  header;
     }
     
     private static String getLogo(){
         // Every art row ends with a newline and the rows are padded to line up in columns, so
         // changing one row's width shifts the picture; blank lines frame the two art blocks.
         String logo="\n\n"
                 + "      *******************         ****   **   **     ***    **   **    *****    ******     ***      ****     \n"
                 + "    ************************    *******  **   **     ***    ***  **  ********   *******    ***    ********   \n"
                 + "   ****c*****c*****c*********   **   **  **   **    *****   ***  **  **    **   **   **   *****   **    **   \n"
                 + "  *********************** ****  **       *******    ** **   **** **  **         **   **   ** **   **    **   \n"
                 + "  **********thai********   ***  *c       ***h***    ** a*   ***n***  *g  ****   *d    **  a* **   **    *o   \n"
                 + "  ********Changdao******* ****  **       **   **   *******  ** ****  **  ****   **   **  *******  **    **   \n"
                 + "  *******Engine*3.0***********  **   **  **   **   *******  **  ***  **    **   **   **  *******  **    **   \n"
                 + "  ****************************  **   **  **   **  **     ** **   **   *******   **   ** **     ** ********   \n"
                 + "  ******c*********c***********   *****   **   **  **     ** **   **    *****    ******  **     **   ****     \n"
                 + "  * *********************  ***                                                                               \n"
                 + "  * *********************  ***  ******   **   **    *****   ** **   **  ********                             \n"
                 + "  * *****           *****  ***  ******   ***  **  ********  ** ***  **  ********                             \n"
                 + "  * ****             ****  ***  **       ***  **  **    **  ** ***  **  **                                   \n"
                 + "  * ***               ***  ***  **       **** **  **        ** **** **  **                                   \n"
                 + "  * ***               ***  ***  *e****   ***n***  **  g***  i* ***n***  ****e***            @2015 v.3.0      \n"
                 + "    ***               ***  ***  ******   ** ****  **  ****  ** ** ****  ********                             \n"
                 + "    ***               ***  ***  **       **  ***  **    **  ** **  ***  **                                   \n"
                 + "    ***               ***  ***  ******   **  ***   *******  ** **  ***  ********                             \n"
                 + "    ***               ***   *   ******   **   **    *****   ** **   **  ********                             \n"
                 + "\n\n"
                 + "    ***                                                                                                    \n"
                 + "    ***                                                                                                    \n"
                 + "    ***                                                                                                    \n"
                 + "    *******    *****    *****   ** ****  ** ****   *****   ****     **** **  *****  *****   ** ***  ***    \n"
                 + "    ********  *******  *******  ******** ********  ***** ********  ********  ***** *******  ************   \n"
                 + "    ***  ***  **   **  **   **  ***  *** ***   **  ***   ***  ***  **   ***  ***   **   **  ***  ***  **   \n"
                 + "    ***   **    *****    *****  ***  *** ***   **  ***   **    **  **   ***  ***     *****  ***  ***  **   \n"
                 + "    ***   **  ***  **  ***  **  ***  *** ***   **  **    **    **  **   ***  **    ***  **  **   **   **   \n"
                 + "    ***   **  **  ***  **  ***  ***  *** ***   **  **    ***  ***  **   ***  **    **  ***  **   **   **   \n"
                 + "    ********  *******  *******  ***  *** ********  **    *******   ********  **    *******  **   **   **   \n"
                 + "    ** ****   **** **  **** **  ***  *** *******   **      ****     *******  **    **** **  **   **   **   \n"
                 + "                                         ***                       ***  ***                                \n"
                 + "                                         ***                       *******                                 \n"
                 + "                                         ***                        *****   \n";
         // Returned as a single string so generate can append it directly.
         return  logo;
     }
     
     private static String getFooter(){
         // Lines are separated by newlines, with blank lines between the details, the dependency
         // list and the notice; a closing rule and two newlines end the banner.
         String footer="\n"
                 +"@Product changdao-engine-java\n"
                 +"@title changdao-engine-java\n"
                 +"@version 3.0\n"
                 +"@author alex morgan\n"
                 +"@email alex.m@vendor.example\n"
                 +"@homepage http://www.vendor.example\n"
                 +"@licenses http://www.vendor.example/product/license\n"
                 +"@Copyright (c) 2012-2015\n"
                 +"\n"
                 +"@Dependencies\n"
                 +"JDK 1.7 http://www.oracle.com/technetwork/java/javase/terms/license/index.html\n"
                 +"Jettison 1.3 http://jettison.codehaus.org/License\n"
                 +"DataNucleus 3.2 http://www.datanucleus.org/documentation/license.html\n"
                 +"Jetty 9.0 http://eclipse.org/jetty/licenses.php\n"
                 +"Mysql 5.6 http://www.gnu.org/licenses/old-licenses/gpl-2.0.html\n"
                 +"\n"
                 +"Permission is hereby granted, free of charge, to any person obtaining a copy of this software and associated\n"
                 +"documentation files (the \"Software\"), to deal in the Software without restriction, including without limitation\n"
                 +"the rights to use, copy, modify, merge, publish, distribute, sublicense, and/or sell copies of the Software,\n"
                 +"and to permit persons to whom the Software is furnished to do so, subject to the following conditions:\n"
                 +"\n"
                 +"The above copyright notice and this permission notice shall be included in all copies or substantial\n"
                 +"portions of the Software.\n"
                 +"\n"
                 +"THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED\n"
                 +"TO THE WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL\n"
                 +"THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF\n"
                 +"CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER\n"
                 +"DEALINGS IN THE SOFTWARE.\n\n\n"
                 +"============================== Product Of ACME VENTURE CO.,LTD. =========================================================\n\n";
         return  footer;
     }

}
