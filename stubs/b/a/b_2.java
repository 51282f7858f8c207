// Stand-in for the operator's billing/verification service, which can't be had here: the request
// that VerifyScreen fills in (company, application id, vendor and the verification code).
package b.a;

public abstract class b_2
{
    public abstract String for_();

    public abstract String do_();

    public abstract String a();

    public abstract String if_();
}
