/*
 * Drives the purchase and verification screens of VerifyScreen through commandAction, as the
 * phone's command buttons would. Each test deletes the "Reg" store, builds a new VerifyScreen on
 * the shared MIDlet and waits for the purchase form. From that form, OK opens a list with four
 * entries that lead to buying, the code form, help and back. Before submitting a code, tests call
 * b.a.a.c.setAnswer with a number and an optional exception, then check which form or screen
 * follows and whether "Reg" was written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.log.Logger;

public class VerifyScreenTest
{
    private GameMIDlet midlet;
    private VerifyScreen verifier;

    /** A new start on a phone without the "Reg" record: the purchase form. */
    @Before
    public void startUnregistered() throws Exception
    {
        midlet = Harness.start();
        try
        {
            // A missing store throws here. That is the state wanted, so the exception is ignored.
            RecordStore.deleteRecordStore("Reg");
        }
        catch (Exception noStore)
        {
        }
        midlet.verifier = new VerifyScreen(midlet);
        verifier = midlet.verifier;
        midlet.startGame();
        purchaseForm();
    }

    @After
    public void unpaid()
    {
        // Puts back -2 with no exception after every test, so the 0 set in
        // aPaidCodeRegistersAndOpensTheGame never carries into the next test.
        b.a.a.c.setAnswer(-2, null);
    }

    private Displayable current(Class<?> type) throws Exception
    {
        Harness.waitFor(() -> type.isInstance(midlet.display.getCurrent()));
        return midlet.display.getCurrent();
    }

    private Form purchaseForm() throws Exception
    {
        // The title is checked as well as the form, since the mainForm object can also be shown
        // with other content.
        Harness.waitFor(() -> midlet.display.getCurrent() == verifier.mainForm
                && "请购买验证码".equals(verifier.mainForm.getTitle()));
        return (Form) midlet.display.getCurrent();
    }

    private static String text(Form form, int index)
    {
        return ((StringItem) form.get(index)).getText();
    }

    private javax.microedition.lcdui.List openList() throws Exception
    {
        verifier.commandAction(verifier.okCommand, purchaseForm());
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current(javax.microedition.lcdui.List.class);
        assertEquals("验证系统", list.getTitle());
        return list;
    }

    private void select(javax.microedition.lcdui.List list, int index)
    {
        list.setSelectedIndex(index, true);
        verifier.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    /** Types a code on the code form, presses 确定 and returns the form shown after the answer. */
    private Form submitCode() throws Exception
    {
        // Entry 1 of the list opens the code form. The wait ends as soon as any other screen
        // replaces it, and that screen is returned as the answer form.
        select(openList(), 1);
        Form codeForm = (Form) current(Form.class);
        ((TextField) codeForm.get(0)).setString("123456");
        verifier.commandAction(verifier.okCommand, codeForm);
        Harness.waitFor(() -> midlet.display.getCurrent() != codeForm);
        return (Form) midlet.display.getCurrent();
    }

    @Test
    public void okOnThePurchaseFormOpensTheVerificationList() throws Exception
    {
        javax.microedition.lcdui.List list = openList();
        assertEquals(4, list.size());
        assertEquals("购买验证码", list.getString(0));
        assertEquals("游戏验证", list.getString(1));
        assertEquals("帮助", list.getString(2));
        assertEquals("返回主菜单", list.getString(3));
    }

    @Test
    public void buyingAsksTheHostToOpenThePurchaseAddress() throws Exception
    {
        List<String> messages = new CopyOnWriteArrayList<>();
        Logger.addAppender(event -> messages.add(event.getMessage()));
        javax.microedition.lcdui.List list = openList();
        select(list, 0);
        // The buying entry is seen only through the message MicroEmulator logs for the address the
        // MIDlet asks the host to open. The list stays on screen, and entry 1 still works
        // afterwards.
        Harness.waitFor(() -> messages.stream().anyMatch(m -> m.contains(
                "http://wap.paygate.example/payment/08A.jsp?cid=00&aid=APP_ID_PLACEHOLDER&uid=samplevendor")));
        assertTrue(midlet.display.getCurrent() == list);
        select(list, 1);
        assertEquals("验证：", current(Form.class).getTitle());
    }

    @Test
    public void anUnpaidCodeBringsThePurchaseFormBackWithoutRegistering() throws Exception
    {
        select(openList(), 1);
        Form codeForm = (Form) current(Form.class);
        TextField field = (TextField) codeForm.get(0);
        assertEquals("验证码：", field.getLabel());
        assertEquals(TextField.NUMERIC, field.getConstraints());
        field.setString("123456");
        verifier.commandAction(verifier.okCommand, codeForm);
        // While the answer is awaited, the code form shows its waiting title and text.
        assertEquals("验证中", codeForm.getTitle());
        assertEquals("请等候.......", text(codeForm, 0));

        Form answer = purchaseForm();
        Harness.waitFor(() -> answer.size() == 1 && "计费认证失败".equals(text(answer, 0)));
        // No Reg store exists after the failed answer, so a new startGame still shows the purchase
        // form.
        try
        {
            RecordStore.openRecordStore("Reg", false);
            fail("an unpaid code wrote the Reg record");
        }
        catch (RecordStoreNotFoundException expected)
        {
        }
        midlet.startGame();
        purchaseForm();
        assertFalse(midlet.display.getCurrent() instanceof RoadRacerCanvas);
    }

    @Test
    public void aPaidCodeRegistersAndOpensTheGame() throws Exception
    {
        // With 0 set, the submitted code opens the game canvas and writes "Success" as record 1 of
        // Reg. A new VerifyScreen then starts straight into the game.
        b.a.a.c.setAnswer(0, null);
        select(openList(), 1);
        Form codeForm = (Form) current(Form.class);
        ((TextField) codeForm.get(0)).setString("123456");
        verifier.commandAction(verifier.okCommand, codeForm);
        current(RoadRacerCanvas.class);
        RecordStore reg = RecordStore.openRecordStore("Reg", false);
        assertEquals("Success", new String(reg.getRecord(1)));
        reg.closeRecordStore();

        midlet.verifier = new VerifyScreen(midlet);
        midlet.startGame();
        assertNotNull(current(RoadRacerCanvas.class));
    }

    @Test
    public void failedAnswersShowTheirMessages() throws Exception
    {
        // The settings -1, -2 with an IOException, and 3 each leave their own message on the
        // answer form.
        b.a.a.c.setAnswer(-1, null);
        Form form = submitCode();
        assertEquals("用户认证失败，包括:", text(form, 0));
        assertEquals("1)用户不存在;", text(form, 1));
        assertEquals("2)密码错误", text(form, 2));

        b.a.a.c.setAnswer(-2, new IOException("no network"));
        assertEquals("网络失败", text(submitCode(), 0));

        b.a.a.c.setAnswer(3, null);
        assertEquals("失败", text(submitCode(), 0));
    }

    @Test
    public void helpShowsTheHelpText() throws Exception
    {
        select(openList(), 2);
        Form form = (Form) current(Form.class);
        assertEquals(verifier.helpText, text(form, 0));
        assertTrue(text(form, 0).startsWith("一、买验证码帮助"));
    }

    @Test
    public void cancelOnTheCodeFormGoesBackToTheList() throws Exception
    {
        select(openList(), 1);
        Form codeForm = (Form) current(Form.class);
        verifier.commandAction(verifier.cancelCommand, codeForm);
        assertEquals("验证系统", current(javax.microedition.lcdui.List.class).getTitle());
    }

    @Test
    public void cancelAndBackToMainMenuShowThePurchaseFormAgain() throws Exception
    {
        // Cancel on the purchase form and on the help form both lead back to a state where the
        // list can be opened again. Entry 3 shows the purchase form with two items.
        verifier.commandAction(verifier.cancelCommand, purchaseForm());
        javax.microedition.lcdui.List list = openList();

        select(list, 2);
        verifier.commandAction(verifier.cancelCommand, verifier.mainForm);
        list = openList();

        select(list, 3);
        assertEquals(2, purchaseForm().size());
        openList();
    }
}
