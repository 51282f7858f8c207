// Stand-in for the operator's billing/verification service, which can't be had here: its answer,
// 0 paid, -1 user not authenticated, -2 not paid, anything else a failure.
package b.a;

public class c
{
    private final int result;

    public c(int result)
    {
        this.result = result;
    }

    public int do_()
    {
        return result;
    }
}
