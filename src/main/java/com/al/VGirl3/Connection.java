/*
 * Posts an event to the server on a background thread and feeds the reply back into the game. send
 * copies a Request's header table and event into a fresh Connection and starts it, so each call
 * runs on its own instance and the caller may reset its Request at once. run writes the event's
 * bytes, reads the whole reply, rebuilds it as a Message and routes it through EventRouter with
 * whatever screen is current when the reply arrives. If routing returns 1, the screen that routing
 * linked as next is shown.
 */
package com.al.VGirl3;

import com.al.framework.Screen;
import com.al.framework.util.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a request to the server named by the JAD's Server-URL on a thread of its own, and routes
 * the answer with the current screen. A failure routes an "Error" event with the reason.
 */
public class Connection implements Runnable
{
    private GameScreen canvas;

    private Hashtable headers;

    private Message event;

    public Connection(GameScreen canvas)
    {
        this.canvas = canvas;
    }

    // The headers and the event are taken now, as the caller resets the request right after
    public void send(Request request)
    {
        Connection sending = new Connection(canvas);
        sending.headers = request.headers;
        sending.event = (Message) request.event;
        new Thread(sending).start();
    }

    public void run()
    {
        Message answer;

        try
        {
            HttpConnection http = (HttpConnection) Connector.open(canvas.getMidlet().getAppProperty("Server-URL"));
            http.setRequestMethod(HttpConnection.POST);

            for (Enumeration names = headers.keys(); names.hasMoreElements();)
            {
                String name = (String) names.nextElement();
                http.setRequestProperty(name, (String) headers.get(name));
            }

            OutputStream out = http.openOutputStream();
            out.write(event.toBytes());
            out.close();

            InputStream in = http.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;

            // The reply is read one byte at a time until end of stream, so its length need not be
            // known in advance.
            while ((b = in.read()) != -1)
            {
                body.write(b);
            }
            in.close();
            http.close();

            if (body.size() == 0)
            {
                // An empty reply routes nothing and leaves the current screen as it is.
                return;
            }
            answer = Message.fromBytes(body.toByteArray());
        }
        catch (Exception e)
        {
            // Any failure while connecting, writing, reading or parsing becomes an Error message
            // carrying the exception's text, so the router still gets an answer.
            answer = new Message(1, "Error", String.valueOf(e).getBytes(), null);
        }

        Screen current = canvas.getCurrentScreen();

        if (EventRouter.handleEvent(answer, current, canvas) == 1)
        {
            canvas.setScreen(current.getNextScreen());
        }
    }
}
