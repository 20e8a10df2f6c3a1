// STAND-IN for the device's XML DOM, which the app's host here (Robolectric on a JVM) replaces with
// the JVM's own: on a device DocumentBuilderFactory.newInstance() gives Android's DOM, whose
// getElementsByTagName returns a fixed list of the elements found, while the JVM's DOM gives a
// live list that changes as elements are removed (the app removes elements while it walks such
// lists). use() makes newInstance() give Android's DOM, from the Android classes Robolectric loads;
// clear() gives the JVM's back.
package host;

public final class AndroidXmlDom {

    private static final String FACTORY = "javax.xml.parsers.DocumentBuilderFactory";

    private AndroidXmlDom() {
    }

    public static void use() {
        System.setProperty(FACTORY, "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
    }

    public static void clear() {
        System.clearProperty(FACTORY);
    }
}
