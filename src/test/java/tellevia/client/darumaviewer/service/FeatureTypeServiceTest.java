/*
 * Runs the viewer's service and agent against the stub feature server on port 5050 and the stub
 * tools. The preferences come from TestSupport and point at a temporary work directory. Before all
 * tests, one schema registers two types under urn:svc and two SvcRoad features are inserted. The
 * tests then fetch the type list, the schema and the count, check the failure paths, and feed
 * hand-written files to TelleViaClientUtil to check how it parses them.
 */
package tellevia.client.darumaviewer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import tellevia.client.darumaviewer.TestSupport;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.datamodel.TelleViaTargetNS;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fetching feature types and their schema and count through the stand-in tools,
 * and the reading rules of TelleViaClientUtil.
 */
public class FeatureTypeServiceTest {
    private static final int AUTOCLOSE = TelleViaClientAgent.MODE_DIALOG_AUTOCLOSE;
    private static TelleViaViewerPreference pref;
    private static File dir;
    private final TelleViaViewerService service = new TelleViaViewerService();
    private final TelleViaServer server = new TelleViaServer("localhost", 5050);

    @BeforeClass
    public static void registerTypes() throws Exception {
        // Makes sure an SWT display exists on the test thread before any agent call.
        Display.getDefault();
        TestSupport.startServer();
        pref = TestSupport.pref(new TelleViaViewerPreference());
        dir = new File(pref.getWorkDir());
        TelleViaClientAgent agent = new TelleViaClientAgent();
        TelleViaServer server = new TelleViaServer("localhost", 5050);
        // The stub server refuses a type name that was registered before, and TestSupport keeps
        // one server for the whole JVM. So these type names must differ from those other tests
        // register, such as RunCommandViewTest's.
        assertTrue(agent.doRegisterFeatureType(pref, server, TestSupport.write(dir, "svc.xsd",
                "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:svc'>"
                + "<xs:element name='SvcRoad'/><xs:element name='SvcBridge'/></xs:schema>").getPath(), null, AUTOCLOSE));
        assertTrue(agent.doXmlInsert(pref, server, TestSupport.write(dir, "roads.xml",
                "<c><SvcRoad><name>A</name></SvcRoad><SvcRoad><name>B</name></SvcRoad></c>").getPath(), null, AUTOCLOSE));
    }

    private TelleViaTargetNS namespace(String targetNS) {
        for (Object ns : server.getTargetNSList()) {
            if (((TelleViaTargetNS) ns).getTargetNS().equals(targetNS)) {
                return (TelleViaTargetNS) ns;
            }
        }
        throw new AssertionError("no namespace " + targetNS);
    }

    @Test
    public void getFeatureTypesFillsTheServer() {
        assertTrue(service.getFeatureTypes(pref, server));
        assertTrue(server.isFeatureTypeValid());
        TelleViaTargetNS ns = namespace("urn:svc");
        // The stub lists types in registration order and registers a schema's elements in document
        // order, hence SvcRoad before SvcBridge.
        assertEquals(2, ns.getFeatureTypeSize());
        assertEquals("SvcRoad", ns.getFeatureType(0).getName());
        assertEquals("SvcBridge", ns.getFeatureType(1).getName());
        assertTrue(new TelleViaClientAgent().doShowFeatureTypes(pref, server, null, TelleViaClientAgent.MODE_NO_DIALOG));
    }

    @Test
    public void featureTypeInfoHasSchemaAndCountAndCountIsFetchedAgain() throws Exception {
        TelleViaFeatureTypeInfo info = new TelleViaFeatureTypeInfo(new TelleViaFeatureType(server, "urn:svc", "SvcRoad"));
        assertTrue(service.getFeatureTypeInfo(pref, info, true, true));
        // DescribeFeatureType returns the whole schema SvcRoad was registered with, so the schema
        // also names SvcBridge. The stub's serializer writes attribute values in double quotes.
        assertTrue(info.getSchema().contains("<xs:element name=\"SvcBridge\"/>"));
        // The absolute count depends on what has been inserted in this server process, so only the
        // increase is checked.
        int count = info.getCount();

        assertTrue(new TelleViaClientAgent().doXmlInsert(pref, server, TestSupport.write(dir, "road.xml",
                "<c><SvcRoad><name>C</name></SvcRoad></c>").getPath(), null, AUTOCLOSE));
        // Asks for the count only. The emptied schema is expected to stay empty while the count
        // moves from n to n+1.
        info.setSchema("");
        assertTrue(service.getFeatureTypeInfo(pref, info, false, true));
        assertEquals(count + 1, info.getCount());
        assertEquals("", info.getSchema());
    }

    @Test
    public void failuresAreReportedAndLeaveTheServerUnfetched() throws Exception {
        TelleViaFeatureTypeInfo info = new TelleViaFeatureTypeInfo(new TelleViaFeatureType(server, "urn:svc", "NoSuchType"));
        // The stub tools exit 1 for a type that was never registered, so both calls are expected
        // to report false.
        assertFalse(service.getFeatureTypeInfo(pref, info, true, true));
        assertFalse(service.getFeatureTypeInfo(pref, info, false, false));

        // A tool directory where only DescribeFeatureType resolves, as a link to the stub tool.
        // Any fetch that needs another tool is expected to fail, even for the known SvcRoad type.
        TelleViaViewerPreference noTools = TestSupport.pref(new TelleViaViewerPreference());
        noTools.setClientToolDir(noTools.getWorkDir());
        Files.createSymbolicLink(new File(noTools.getWorkDir(), "DescribeFeatureType").toPath(), new File("stubs/tools/tool").getAbsoluteFile().toPath());
        assertFalse(service.getFeatureTypeInfo(noTools, new TelleViaFeatureTypeInfo(new TelleViaFeatureType(server, "urn:svc", "SvcRoad")), true, true));
        assertFalse(service.getFeatureTypes(noTools, server));
        // After the failed fetch the server stays unfetched, and its feature type size is -1.
        assertFalse(server.isFeatureTypeValid());
        assertEquals(-1, server.getFeatureTypeSize());
    }

    @Test
    public void clientUtilReadsWhatTheToolsWrite() throws Exception {
        // Each line is a namespace, a tab and a type name, as ShowFeatureTypes writes them. The
        // expected parse puts "urn:x\tA" and "urn:x\tpre:C" under urn:x and "\tB" under the empty
        // namespace, and drops "no tab", which gives two namespaces.
        File types = TestSupport.write(dir, "types.txt", "urn:x\tA\n\tB\nno tab\nurn:x\tpre:C\n");
        assertTrue(TelleViaClientUtil.retriveFeatureTypes(types.getPath(), server));
        assertEquals(2, server.getTargetNSSize());
        assertEquals(2, namespace("urn:x").getFeatureTypeSize());
        // getTypeName of pre:C is expected to be C, without its prefix.
        assertEquals("C", namespace("urn:x").getFeatureType(1).getTypeName());
        assertEquals("B", namespace("").getFeatureType(0).getName());

        TelleViaFeatureTypeInfo info = new TelleViaFeatureTypeInfo(new TelleViaFeatureType(server, "urn:x", "A"));
        // Non-numeric count text and a missing file both make the readers return false, and the
        // count is still -1 afterwards.
        assertFalse(TelleViaClientUtil.retriveFeatureTypeCount(info, TestSupport.write(dir, "c.xml", "<FeatureCount>x</FeatureCount>").getPath()));
        assertFalse(TelleViaClientUtil.retriveFeatureTypeSchema(info, new File(dir, "missing.xml").getPath()));
        assertFalse(TelleViaClientUtil.retriveFeatureTypes(new File(dir, "missing.txt").getPath(), server));
        assertEquals(-1, info.getCount());
        // Removes the hand-written list from the work directory shared by every test of this
        // class.
        Files.delete(types.toPath());
    }
}
