package tellevia.client.darumaviewer.service;

import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads what the client tools wrote into the data model.
 */
public class TelleViaClientUtil {

    /**
     * ShowFeatureTypes writes a line per feature type: its target namespace, a tab, its name.
     * The server's feature types are replaced by those read; false when the file can't be read.
     */
    public static boolean retriveFeatureTypes(String outFile, TelleViaServer server) {
        try {
            // The whole file is read before the clear, so a file that can't be read leaves the old
            // feature types in place.
            List<String> lines = Files.readAllLines(new File(outFile).toPath(), StandardCharsets.UTF_8);
            // Does not set featureTypeValid; the caller decides that from the result.
            server.clearFeatureTypes();
            for (String line : lines) {
                int tab = line.indexOf('\t');
                // Lines without a tab are skipped. Only the first tab splits, so "ns\tgml:Road"
                // gives namespace "ns" and name "gml:Road".
                if (tab >= 0) {
                    server.addFeatureType(new TelleViaFeatureType(server, line.substring(0, tab), line.substring(tab + 1)));
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * DescribeFeatureType writes the schema, kept as it is.
     */
    public static boolean retriveFeatureTypeSchema(TelleViaFeatureTypeInfo featureTypeInfo, String outFile) {
        try {
            // The whole file is decoded as UTF-8, with malformed bytes replaced rather than
            // refused.
            featureTypeInfo.setSchema(new String(Files.readAllBytes(new File(outFile).toPath()), StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * CountFeatureType writes an XML document whose root element holds the count:
     * &lt;FeatureCount typeName="Road"&gt;3&lt;/FeatureCount&gt;.
     */
    public static boolean retriveFeatureTypeCount(TelleViaFeatureTypeInfo featureTypeInfo, String outFile) {
        try {
            // getTextContent joins all text under the root, nested elements included, before the
            // trim.
            String count = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(outFile))
                    .getDocumentElement().getTextContent().trim();
            // Text that is not a number throws and gives false; the count stays as it was.
            featureTypeInfo.setCount(Integer.parseInt(count));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
