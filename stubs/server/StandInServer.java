package server;

import com.al.framework.util.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the game's server, which is not part of the game. It listens on this machine,
 * prints each request (headers, event, fields) and answers with the screen event that belongs to
 * it, its text and its choices made from what it received. Syncs get an empty answer, anything
 * else "Error".
 */
public class StandInServer implements HttpHandler
{
    static final String[] HEADERS = {"Operator-id", "Language-id", "Device-id", "Msisdn", "User-Name", "User-id",
        "MIDlet-Version", "Virtual-time", "Reference-id"};

    static final Map<String, String> ANSWERS = new HashMap<>();

    // The choices that an answer lists after its text
    static final Map<String, String[]> CHOICES = new HashMap<>();

    static
    {
        String[][] table = {{"Request Login", "Map"}, {"Request Good Minigame Result", "Map"},
            {"Request Bad Minigame Result", "Map"}, {"Request Locker", "Locker"}, {"Request Gallery", "Gallery"},
            {"Request SMS Box Inbox", "Phone SMS"}, {"Request Email Box", "Computer Email"},
            {"Request Calendar", "Computer 1"}, {"Request Phone Chat", "Phone 3"}, {"Request Set Girl", "Choose Girl"},
            {"Request Email Sync", ""}, {"Request UnLocked scene", ""}, {"Request Score Sync", ""},
            {"Request Email Status Update", ""}, {"Request SMS Status Update", ""}, {"Request Movie", "Movie"}};

        for (String[] row : table)
        {
            ANSWERS.put(row[0], row[1]);
        }
        CHOICES.put("Phone SMS", new String[] {"SMS Content", "SMS Content", "Request SMS Status Update"});
        CHOICES.put("Computer Email", new String[] {"Email Content", "Email Content", "Request Generate Email"});
        CHOICES.put("Computer 1", new String[] {"Calendar Content"});
    }

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StandInServer());
        server.start();
        System.out.println("server stand-in on port " + port);

        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        for (int n; (n = in.read(buffer)) != -1;)
        {
            body.write(buffer, 0, n);
        }

        Message event = Message.fromBytes(body.toByteArray());
        StringBuilder fields = new StringBuilder();

        for (byte[] field; (field = event.readBytes()) != null;)
        {
            fields.append(fields.length() > 0 ? ", " : "").append(new String(field));
        }

        StringBuilder request = new StringBuilder("request");

        for (String header : HEADERS)
        {
            List<String> values = exchange.getRequestHeaders().get(header);
            request.append("\n  ").append(header).append(": ").append(values == null ? "" : values.get(0));
        }
        System.out.println(request.append("\n  event: ").append(event.getName()).append("\n  fields: ").append(fields));

        String answer = ANSWERS.containsKey(event.getName()) ? ANSWERS.get(event.getName()) : "Error";
        byte[] out = new byte[0];

        if (answer.length() > 0)
        {
            String user = exchange.getRequestHeaders().getFirst("User-Name");
            String text = answer.equals("Error") ? "The server does not know " + event.getName() + "."
                : "Answer to " + event.getName() + " from " + user + (fields.length() > 0 ? " with " + fields : "") + ".";
            List<byte[]> data = new ArrayList<>();
            data.add(text.getBytes());

            // A content choice carries a message to the user, a request none
            for (String choice : CHOICES.getOrDefault(answer, new String[0]))
            {
                byte[] content = Message.pack(new byte[][] {("Message " + data.size() + " to " + user).getBytes()});
                data.add(new Message(1, choice, choice.startsWith("Request") ? null : content, null).toBytes());
            }
            out = new Message(1, answer, Message.pack(data.toArray(new byte[0][])), null).toBytes();
        }
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        OutputStream response = exchange.getResponseBody();
        response.write(out);
        response.close();
    }
}
