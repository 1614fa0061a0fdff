/*
 * Builds a RunCommandView in a plain shell and drives it as a user would: choose a command, fill
 * its fields, run it, and press Close on the console dialog when the tool ends. Before each test
 * the default preferences are pointed at the stub tools and a fresh temporary work directory. The
 * stub server keeps its data for the whole JVM, so each test registers its own type names.
 */
package tellevia.client.darumaviewer.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import tellevia.client.darumaviewer.TestSupport;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The run command view running each client tool in the console dialog.
 */
public class RunCommandViewTest {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private Display display;
    private Shell shell;
    private RunCommandView view;
    private File dir;
    private final TelleViaServer server = new TelleViaServer("localhost", 5050);

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        display = Display.getDefault();
        shell = new Shell(display);
        view = new RunCommandView();
        view.createPartControl(shell);
        // Changes the static default preferences in place, so everything in the JVM that reads
        // them sees the new work directory.
        TestSupport.pref(TelleViaViewerView.dftPref);
        dir = new File(TelleViaViewerView.dftPref.getWorkDir());
        view.setCurrServer(server);
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    /** Runs the chosen command and closes the console dialog once the tool has ended. */
    private boolean run(int command, String in, String out) {
        // A programmatic select on an SWT combo fires no selection event, hence the explicit
        // updateFields call before the texts are set. Close is armed before run(), which blocks in
        // the modal console dialog.
        view.cmbCommand.select(command);
        view.updateFields();
        view.txtIn.setText(in);
        view.txtOut.setText(out);
        TestSupport.press(display, "Close", 1);
        return view.run();
    }

    private String read(String file, Charset charset) throws Exception {
        return new String(Files.readAllBytes(new File(file).toPath()), charset);
    }

    @Test
    public void registerInsertAndGetByTypeAsXml() throws Exception {
        assertTrue(run(RunCommandView.CMD_REGISTER, TestSupport.write(dir, "rc.xsd",
                "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:rc'>"
                + "<xs:element name='RcRoad'/><xs:element name='RcTown'/></xs:schema>").getPath(), ""));
        assertTrue(run(RunCommandView.CMD_XMLINSERT, TestSupport.write(dir, "rc.xml",
                "<c><RcRoad><name>A</name></RcRoad><RcRoad><name>B</name></RcRoad></c>").getPath(), ""));
        assertEquals("The command succeeded.", view.lblSts.getText());

        // Fills the view for a get of this type. The tests expect true to choose the XML form and
        // false the CSV form (CMD_CSVGET_TYPE below).
        view.setXmlGetFeature(new TelleViaFeatureType(server, "urn:rc", "RcRoad"), true);
        view.txtOut.setText(dir + "/out.xml");
        TestSupport.press(display, "Close", 1);
        assertTrue(view.run());
        // The stub writes each stored feature without a declaration and wraps them all in
        // FeatureCollection, so the file can be compared as exact text. Reading it as Latin-1 is
        // harmless here because the content is ASCII.
        assertEquals("<FeatureCollection><RcRoad><name>A</name></RcRoad><RcRoad><name>B</name></RcRoad></FeatureCollection>",
                read(dir + "/out.xml", LATIN1));

        String request = TestSupport.write(dir, "get.xml", "<GetFeature typeName='RcRoad'/>").getPath();
        // A request file sent through the request command is expected to give the same file as the
        // get by type.
        assertTrue(run(RunCommandView.CMD_XMLGET_REQUEST, request, dir + "/out2.xml"));
        assertEquals(read(dir + "/out.xml", LATIN1), read(dir + "/out2.xml", LATIN1));

        // With delete-header checked, only the SOAP body's content is expected, which is the bare
        // collection. With it unchecked, the SOAP envelope stays. With add-header also cleared,
        // the request goes out unwrapped, and the stub answers unwrapped too.
        view.chkDelHeader.setSelection(true);
        assertTrue(run(RunCommandView.CMD_CLIENT, request, dir + "/body.xml"));
        assertEquals(read(dir + "/out.xml", LATIN1), read(dir + "/body.xml", LATIN1));
        view.chkDelHeader.setSelection(false);
        assertTrue(run(RunCommandView.CMD_CLIENT, request, dir + "/soap.xml"));
        assertTrue(read(dir + "/soap.xml", LATIN1).contains("<soap:Body><FeatureCollection><RcRoad>"));
        view.chkAddHeader.setSelection(false);
        assertTrue(run(RunCommandView.CMD_CLIENT, request, dir + "/plain.xml"));
        assertEquals(read(dir + "/out.xml", LATIN1), read(dir + "/plain.xml", LATIN1));
    }

    @Test
    public void csvInsertAndGetWithEncodingAndAttachments() throws Exception {
        assertTrue(run(RunCommandView.CMD_REGISTER, TestSupport.write(dir, "csv.xsd",
                "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:csv'>"
                + "<xs:element name='CsvRoad'/></xs:schema>").getPath(), ""));
        new File(dir, "in").mkdir();
        // The 0xff byte and the Latin-1 ß check that the attachment travels as exact binary
        // through base64 and that the CSV is read and written in the chosen encoding.
        byte[] photo = { 1, 2, 3, (byte) 0xff };
        Files.write(new File(dir, "in/p.bin").toPath(), photo);
        // typeName names the type of each row, columns lists the properties in CSV column order,
        // and photo is the column whose cell names a file in the attach directory.
        view.txtCsvCfg.setText(TestSupport.write(dir, "road.cfg", "typeName=CsvRoad\ncolumns=name,photo\nfiles=photo\n").getPath());
        view.txtAttachDir.setText(dir + "/in");
        view.txtEncode.setText("ISO-8859-1");
        // The rows are a header, Straße with p.bin, and a quoted cell holding a comma with an
        // empty photo. The stub base64-encodes only file cells that are not empty, so the empty
        // one stays plain text.
        assertTrue(run(RunCommandView.CMD_CSVINSERT, TestSupport.write(dir, "in.csv",
                "name,photo\r\nStra\u00dfe,p.bin\r\n\"a, b\",\r\n", LATIN1).getPath(), ""));

        view.setXmlGetFeature(new TelleViaFeatureType(server, "urn:csv", "CsvRoad"), false);
        assertEquals(RunCommandView.CMD_CSVGET_TYPE, view.cmbCommand.getSelectionIndex());
        new File(dir, "out").mkdir();
        view.txtAttachDir.setText(dir + "/out");
        view.txtOut.setText(dir + "/out.csv");
        TestSupport.press(display, "Close", 1);
        assertTrue(view.run());
        // A round trip: the stub writes CRLF line ends and quotes only cells holding a comma, a
        // quote or a line break, so the output matches the input. p.bin is written again into the
        // out directory.
        assertEquals("name,photo\r\nStra\u00dfe,p.bin\r\n\"a, b\",\r\n", read(dir + "/out.csv", LATIN1));
        assertArrayEquals(photo, Files.readAllBytes(new File(dir, "out/p.bin").toPath()));
    }

    @Test
    public void emptyRequiredFieldIsRefusedAndFailureIsShown() throws Exception {
        // An empty input file name is refused with a message box, whose OK is armed here. No tool
        // runs, so the status label stays empty.
        TestSupport.press(display, "OK", 1);
        assertFalse(run(RunCommandView.CMD_XMLINSERT, "", ""));
        assertEquals("", view.lblSts.getText());

        // An unregistered type makes the tool fail. The console dialog still needs Close, and the
        // status then reads failed.
        view.setXmlGetFeature(new TelleViaFeatureType(server, "urn:rc", "NoSuchType"), true);
        TestSupport.press(display, "Close", 1);
        assertFalse(view.run());
        assertEquals("The command failed.", view.lblSts.getText());
    }
}
