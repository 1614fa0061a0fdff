/*
 * Stand-in for the feature server and for its command-line client tools, which can't be had
 * here. It is not the real product: a small working replacement that keeps, in memory, what it
 * is given and answers from that.
 *
 *   java stubs/FeatureServerStub.java server [port]   starts the server (port 5050 by default)
 *   stubs/tools/<Command> [options]                    runs a client tool (each a link to tools/tool)
 *
 * The tools send XML requests by HTTP POST to http://<-host>:5050/ and exit 0 on success, 1 on
 * failure (server down, unknown feature type, bad input), writing the result to -out (stdout
 * without it), progress to stdout and errors to stderr; -debug also prints each request.
 *
 * Requests the server understands, alone or inside a SOAP envelope (then answered in one):
 *   <ListFeatureTypes/>                          <FeatureTypes><FeatureType targetNamespace=".." name=".."/>..
 *   <RegisterFeatureType>xs:schema</...>         registers each top-level xs:element of the schema
 *   <DescribeFeatureType typeName="T"/>          the schema T was registered with
 *   <CountFeatureType typeName="T"/>             <FeatureCount typeName="T">n</FeatureCount>
 *   <GetFeature typeName="T"/>                   <FeatureCollection>features</FeatureCollection>
 *   <Insert>features</Insert>                    a feature is an element named after its type
 *                                                whose child elements are its properties
 * A request file for TelleViaClient, or for XmlGetFeature and CsvGetFeature with -in, is one of
 * these. XmlInsert's -in file holds features under any root element (a FeatureCollection, say).
 * ShowFeatureTypes writes a line per type: target namespace, a tab, the type name.
 *
 * The csv config (-csvcfg) is a properties file:
 *   typeName=Road              the feature type of each row (CsvInsert)
 *   columns=name,length,photo  the properties, in the order of the CSV's columns
 *   files=photo                columns holding a file name: the file, taken from (CsvInsert) or
 *                              written to (CsvGetFeature) -attatchDir, travels base64 encoded
 * A CSV file starts with a header line of the column names; it is read and written in -encode.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.*;

public class FeatureServerStub {
    static final int PORT = 5050;
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final Set<String> FLAGS = Set.of("-debug", "-notaddheader", "-onlybody");

    /* The server's data: type name to {target namespace, schema}, and the features of each type. */
    static final Map<String, String[]> types = new LinkedHashMap<>();
    static final Map<String, List<String>> features = new HashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("server")) {
            serve(args.length > 1 ? Integer.parseInt(args[1]) : PORT);
            return;
        }
        int rc = 0;
        try {
            tool(args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (Exception e) {
            System.err.println(args[0] + ": " + e.getMessage());
            rc = 1;
        }
        System.exit(rc);
    }

    // ---------------------------------------------------------------- server

    static void serve(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", exchange -> {
            int status = 200;
            boolean soap = false;
            String answer;
            try {
                Element request = parse(exchange.getRequestBody().readAllBytes()).getDocumentElement();
                if (request.getLocalName().equals("Envelope")) {
                    soap = true;
                    request = body(request);
                }
                synchronized (types) {
                    answer = handle(request);
                }
            } catch (Exception e) {
                status = 400;
                answer = "<Error>" + escape(String.valueOf(e.getMessage())) + "</Error>";
            }
            byte[] out = (soap ? envelope(answer) : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
        System.out.println("Feature server stand-in listening on port " + port);
    }

    static String handle(Element request) throws Exception {
        String typeName = request.getAttribute("typeName");
        StringBuilder sb = new StringBuilder();
        switch (request.getLocalName()) {
        case "ListFeatureTypes":
            for (Map.Entry<String, String[]> type : types.entrySet()) {
                sb.append("<FeatureType targetNamespace=\"").append(escape(type.getValue()[0]))
                  .append("\" name=\"").append(escape(type.getKey())).append("\"/>");
            }
            return "<FeatureTypes>" + sb + "</FeatureTypes>";
        case "DescribeFeatureType":
            return type(typeName)[1];
        case "CountFeatureType":
            type(typeName);
            return "<FeatureCount typeName=\"" + escape(typeName) + "\">" + features.get(typeName).size() + "</FeatureCount>";
        case "GetFeature":
            type(typeName);
            features.get(typeName).forEach(sb::append);
            return "<FeatureCollection>" + sb + "</FeatureCollection>";
        case "Insert": {
            List<Element> inserted = children(request, null);
            for (Element feature : inserted) {
                type(feature.getLocalName());
            }
            for (Element feature : inserted) {
                features.get(feature.getLocalName()).add(serialize(feature));
            }
            return "<InsertResult inserted=\"" + inserted.size() + "\"/>";
        }
        case "RegisterFeatureType": {
            List<Element> schemas = children(request, "schema");
            if (schemas.isEmpty()) {
                throw new Exception("no xs:schema in the request");
            }
            Element schema = schemas.get(0);
            List<Element> elements = children(schema, "element");
            for (Element element : elements) {
                if (types.containsKey(element.getAttribute("name"))) {
                    throw new Exception("feature type already registered: " + element.getAttribute("name"));
                }
            }
            for (Element element : elements) {
                types.put(element.getAttribute("name"), new String[] { schema.getAttribute("targetNamespace"), serialize(schema) });
                features.put(element.getAttribute("name"), new ArrayList<>());
            }
            return "<RegisterResult registered=\"" + elements.size() + "\"/>";
        }
        default:
            throw new Exception("unknown request: " + request.getLocalName());
        }
    }

    static String[] type(String name) throws Exception {
        String[] type = types.get(name);
        if (type == null) {
            throw new Exception("unknown feature type: " + name);
        }
        return type;
    }

    // ---------------------------------------------------------------- tools

    static void tool(String command, String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        String typeArg = null;
        for (int i = 0; i < args.length; i++) {
            if (FLAGS.contains(args[i])) {
                opt.put(args[i], "");
            } else if (args[i].startsWith("-") && i + 1 < args.length) {
                opt.put(args[i], args[++i]);
            } else {
                typeArg = args[i];
            }
        }
        String host = opt.getOrDefault("-host", "localhost");
        boolean debug = opt.containsKey("-debug");
        String in = opt.get("-in");
        Charset encode = Charset.forName(opt.getOrDefault("-encode", "UTF-8"));
        Properties cfg = new Properties();
        if (opt.containsKey("-csvcfg")) {
            try (Reader reader = new InputStreamReader(new FileInputStream(opt.get("-csvcfg")), StandardCharsets.UTF_8)) {
                cfg.load(reader);
            }
        }
        File attachDir = opt.containsKey("-attatchDir") ? new File(opt.get("-attatchDir")) : null;
        String result;
        switch (command) {
        case "TelleViaClient": {
            String request = read(need(in, "-in"));
            result = send(host, opt.containsKey("-notaddheader") ? request : envelope(request), debug);
            if (opt.containsKey("-onlybody")) {
                result = serialize(body(parse(result).getDocumentElement()));
            }
            break;
        }
        case "ShowFeatureTypes": {
            StringBuilder sb = new StringBuilder();
            for (Element type : children(parse(send(host, "<ListFeatureTypes/>", debug)).getDocumentElement(), "FeatureType")) {
                sb.append(type.getAttribute("targetNamespace")).append('\t').append(type.getAttribute("name")).append('\n');
            }
            result = sb.toString();
            break;
        }
        case "DescribeFeatureType":
        case "CountFeatureType":
            result = send(host, "<" + command + " typeName=\"" + escape(need(typeArg, "feature type")) + "\"/>", debug);
            break;
        case "XmlGetFeature":
        case "CsvGetFeature":
            result = send(host, (in != null) ? read(in)
                    : "<GetFeature typeName=\"" + escape(need(opt.get("-checkFeature"), "-checkFeature")) + "\"/>", debug);
            if (command.equals("CsvGetFeature")) {
                result = toCsv(parse(result).getDocumentElement(), cfg, attachDir);
            }
            break;
        case "RegisterFeatureType":
            result = send(host, "<RegisterFeatureType>" + read(need(in, "-in")) + "</RegisterFeatureType>", debug);
            break;
        case "XmlInsert": {
            StringBuilder sb = new StringBuilder();
            for (Element feature : children(parse(Files.readAllBytes(new File(need(in, "-in")).toPath())).getDocumentElement(), null)) {
                sb.append(serialize(feature));
            }
            result = send(host, "<Insert>" + sb + "</Insert>", debug);
            break;
        }
        case "CsvInsert":
            result = send(host, "<Insert>" + fromCsv(new String(Files.readAllBytes(new File(need(in, "-in")).toPath()), encode), cfg, attachDir) + "</Insert>", debug);
            break;
        default:
            throw new Exception("unknown command");
        }
        String out = opt.get("-out");
        if (out == null) {
            System.out.print(result);
        } else {
            Files.write(new File(out).toPath(), result.getBytes(command.equals("CsvGetFeature") ? encode : StandardCharsets.UTF_8));
            System.out.println(command + ": done, result written to " + out);
        }
    }

    static String need(String value, String what) throws Exception {
        if (value == null) {
            throw new Exception(what + " is missing");
        }
        return value;
    }

    /**
     * Posts the request to the server; a refused connection or an error answer throws.
     */
    static String send(String host, String request, boolean debug) throws Exception {
        if (debug) {
            System.out.println("request to " + host + ":" + PORT + ":\n" + request);
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL("http", host, PORT, "/").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            connection.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            connection.getResponseCode();
        } catch (IOException e) {
            throw new Exception("cannot reach the feature server at " + host + ":" + PORT + " (" + e.getMessage() + ")");
        }
        if (connection.getResponseCode() != 200) {
            String error = new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            throw new Exception("the server refused the request: " + parse(error).getDocumentElement().getTextContent());
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (debug) {
            System.out.println("answer:\n" + answer);
        }
        return answer;
    }

    static String fromCsv(String csv, Properties cfg, File attachDir) throws Exception {
        String typeName = need(cfg.getProperty("typeName"), "typeName in the csv config");
        String[] columns = need(cfg.getProperty("columns"), "columns in the csv config").split(",");
        List<String> files = Arrays.asList(cfg.getProperty("files", "").split(","));
        List<List<String>> rows = parseCsv(csv);
        StringBuilder sb = new StringBuilder();
        for (List<String> row : rows.subList(Math.min(1, rows.size()), rows.size())) {
            sb.append('<').append(typeName).append('>');
            for (int col = 0; col < columns.length && col < row.size(); col++) {
                String name = columns[col].trim(), value = row.get(col);
                sb.append('<').append(name);
                if (files.contains(name) && value.length() > 0) {
                    sb.append(" file=\"").append(escape(value)).append("\">")
                      .append(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(attachDir, value).toPath())));
                } else {
                    sb.append('>').append(escape(value));
                }
                sb.append("</").append(name).append('>');
            }
            sb.append("</").append(typeName).append('>');
        }
        return sb.toString();
    }

    static String toCsv(Element collection, Properties cfg, File attachDir) throws Exception {
        String[] columns = need(cfg.getProperty("columns"), "columns in the csv config").split(",");
        List<String> files = Arrays.asList(cfg.getProperty("files", "").split(","));
        StringBuilder sb = new StringBuilder(String.join(",", columns)).append("\r\n");
        for (Element feature : children(collection, null)) {
            for (int col = 0; col < columns.length; col++) {
                String name = columns[col].trim(), value = "";
                List<Element> property = children(feature, name);
                if (!property.isEmpty()) {
                    value = property.get(0).getTextContent();
                    if (files.contains(name) && property.get(0).hasAttribute("file")) {
                        byte[] content = Base64.getDecoder().decode(value.trim());
                        value = property.get(0).getAttribute("file");
                        Files.write(new File(attachDir, value).toPath(), content);
                    }
                }
                sb.append(col > 0 ? "," : "").append(value.matches("(?s).*[,\"\r\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Rows of cells; a cell in double quotes may hold commas, line breaks and doubled quotes.
     */
    static List<List<String>> parseCsv(String csv) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            if (quoted) {
                if (c != '"') {
                    cell.append(c);
                } else if (i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                    cell.append(c);
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < csv.length() && csv.charAt(i + 1) == '\n') {
                    i++;
                }
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else {
                cell.append(c);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- XML

    static Document parse(String xml) throws Exception {
        return parse(xml.getBytes(StandardCharsets.UTF_8));
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /**
     * The file's XML without its declaration, so that it can stand inside another element.
     */
    static String read(String file) throws Exception {
        return serialize(parse(Files.readAllBytes(new File(file).toPath())).getDocumentElement());
    }

    static String serialize(Node node) throws Exception {
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * The element children of parent, all or those of the given local name.
     */
    static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    static String envelope(String xml) {
        return "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>" + xml + "</soap:Body></soap:Envelope>";
    }

    /**
     * The request or answer inside a SOAP envelope's body.
     */
    static Element body(Element envelope) throws Exception {
        for (Element body : children(envelope, "Body")) {
            for (Element content : children(body, null)) {
                return content;
            }
        }
        throw new Exception("empty SOAP body");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
