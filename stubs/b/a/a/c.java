// Stand-in for the operator's billing/verification service, which can't be had here: the client.
// It opens no connection and answers unpaid (-2). Only a test's own call to setAnswer makes it
// answer otherwise.
package b.a.a;

import java.io.IOException;

public class c
{
    private static int answer = -2;
    private static IOException failure = null;

    public static Object if__2()
    {
        return new c();
    }

    /** For tests only: the code the following requests answer, or the exception they throw. */
    public static void setAnswer(int code, IOException error)
    {
        answer = code;
        failure = error;
    }

    public void a(String address)
    {
    }

    public void a(int retries)
    {
    }

    public b.a.c a(b.a.b_2 request) throws IOException
    {
        if (failure != null)
        {
            throw failure;
        }
        return new b.a.c(answer);
    }
}
