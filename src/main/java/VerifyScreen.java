/*
 * Runs the purchase and registration screens and keeps the registration flag. A purchase form
 * leads to a menu where the user can buy a code through the platform browser, enter a code, read
 * help or go back to the game. Entering a code starts a background thread that sends the code
 * through the client. A zero result writes a "Success" record into the "Reg" store, which
 * isRegistered reads on later starts. Every screen shares this one CommandListener, which works
 * out the screen from the Displayable that raised the command.
 */
import b.a.a.c;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class VerifyScreen implements CommandListener
{

    public VerifyScreen(GameMIDlet parent)
    {
        super();
        midlet = parent;
    }
    
    public void showPurchaseForm()
    {
        // Each call builds a new mainForm, and commandAction matches that exact instance.
        mainForm = new Form("请购买验证码");
        mainForm.append("本游戏资费为6元终身畅玩。");
        mainForm.append("点击确定转入验证码系统。");
        mainForm.addCommand(cancelCommand);
        mainForm.addCommand(okCommand);
        mainForm.setCommandListener(this);        
        midlet.display.setCurrent(mainForm);
    }
    
    public void showMenu()
    {
        // In an implicit list, picking an item fires List.SELECT_COMMAND, and commandAction
        // handles it by the item's index.
        menuList = new List("验证系统", List.IMPLICIT, menuItems, null);
        midlet.display.setCurrent(menuList);
        menuList.setCommandListener(this);       
    }
    
    public boolean isRegistered()
    {

        try
        { 
            
            // Passing false means a store that was never written throws RecordStoreException,
            // which is caught below, so the method returns false instead of creating the store.
            RecordStore gRecStore = RecordStore.openRecordStore("Reg",false); 
            if (gRecStore != null)
            {
                // Only record 1 is checked, and only the exact text "Success" counts as
                // registered.
                byte[] data = (gRecStore.getRecord(1));
                
                String s = new String(data);
            
                if (s.equals("Success"))
                {
                    gRecStore.closeRecordStore();
                    return true;
                }             
            }
            

        }
        catch(RecordStoreException e)
        {
        }
        return false;
    }
    
    public void authenticate()
    {
        
    
         
        // The anonymous request supplies three fixed strings, and if_ returns whatever is in
        // codeField when it is called.
        b.a.b_2 request = new b.a.b_2(){
            public String for_()
            {
                return "DemoCompany";
            }

            public String do_()
            {
                return "APP_ID_PLACEHOLDER";
            }

            public String a()
            {
                return "samplevendor";
            }

            public String if_()
            {
                return codeField.getString();
            }
        };
        

        c client = (c) c.if__2();
        client.a(authUrl);
        client.a(2);
        b.a.c response = null;
        try
        {
            // An IOException leaves response null.
            response = client.a(request);
        }
        catch (IOException e)
        {
        }

        // a failed request is reported as a network failure
        int result = response == null ? -3 : response.do_();
        
        // Zero is success. The values -1, -2 and -3 choose the user, billing and network messages,
        // and any other value shows a generic failure.
        if (result == 0)
        {
            
            try
            {
                // Passing true creates the store on the first success, and the first record added
                // to a new store gets id 1, which is the id isRegistered reads.
                RecordStore gRecStore = RecordStore.openRecordStore("Reg",true);
                if (gRecStore != null)
                {
                    String succ = "Success";
                    byte[] data = succ.getBytes();
                    gRecStore.addRecord(data, 0, data.length);
                    gRecStore.closeRecordStore();
                }
            }
            catch(RecordStoreException e)
            {
                
            }
            
            // clearState must run before startGame, because startGame calls isRegistered again,
            // which now returns true and drops the verifier.
            clearState();
            midlet.startGame();
        }
        else if(result == -1)
        {
            // Error messages reuse mainForm, whose OK command still opens the menu again and whose
            // Cancel command returns to startGame.
            mainForm.deleteAll();
            mainForm.append("用户认证失败，包括:");
            mainForm.append("1)用户不存在;");
            mainForm.append("2)密码错误");
            midlet.display.setCurrent(mainForm);
        }
        else if(result == -2)
        {
            mainForm.deleteAll();
            mainForm.append("计费认证失败");
            midlet.display.setCurrent(mainForm);
        }
        else if(result == -3)
        {
            mainForm.deleteAll();
            mainForm.append("网络失败");
            midlet.display.setCurrent(mainForm);
        }
        else
        {
            mainForm.deleteAll();
            mainForm.append("失败");
            midlet.display.setCurrent(mainForm);
        }
        
    }
    
    public void clearState()
    {
        // Clears every screen, command and string, so this object cannot show any of its screens
        // again.
        okCommand = null;
        cancelCommand = null;
        mainForm = null;
        codeForm = null;
        codeField = null;
        menuList = null;
        menuItems = null;
        purchaseUrl = null;
        authUrl = null;
        helpText = null;
    }
    
    public void commandAction(Command cmd, Displayable s)
    {
        if (s == mainForm)
        {
            if(cmd == okCommand)
            {
                showMenu();
            }
            else if(cmd == cancelCommand)
            {
                // Cancel calls startGame, which checks registration again; if the user is still
                // unregistered, a new purchase form is shown.
                mainForm = null;
                midlet.startGame();
            }
        }
        else if (s == menuList)
        {
            if(cmd == List.SELECT_COMMAND)
            {
                switch (menuList.getSelectedIndex())
                {
                    case 0:
                        try
                        {
                            // A failed platformRequest is ignored and the menu stays on screen.
                            midlet.platformRequest(purchaseUrl);
                        }
                        catch(Exception e)
                        {                                
                        }
                        break;
                    case 1:
                        codeForm = new Form("验证：");
                        // Allows up to 12 digits, matching the 12-digit code described in the help
                        // text.
                        codeField = new TextField("验证码：", "", 12, TextField.NUMERIC);
                        codeForm.append(codeField);
                        codeForm.addCommand(cancelCommand);
                        codeForm.addCommand(okCommand);
                        codeForm.setCommandListener(this);
                        midlet.display.setCurrent(codeForm);
                        break;
                    case 2:
                        mainForm.deleteAll();
                        // The help text replaces the contents of mainForm, so OK on it opens the
                        // menu again.
                        StringItem allHelp = new StringItem(null, helpText);
                        mainForm.append(allHelp);
                        midlet.display.setCurrent(mainForm);
                        break;
                    case 3:
                        midlet.startGame();
                        break;
                }
            }
        }
        else if (s == codeForm)
        {
            if (cmd == okCommand)
            {
                
                // The network call runs off the UI event thread. Removing okCommand before the
                // thread starts stops a second OK from sending another request while the wait text
                // is shown.
                Thread th = new Thread(){
                    public void run(){
                        authenticate();
                    }
                };
                
                codeForm.deleteAll();
                codeForm.setTitle("验证中");
                codeForm.append("请等候.......");
                codeForm.removeCommand(okCommand);
                th.start();     
                
            }
            else if (cmd == cancelCommand)
            {
                // Cancel is still on codeForm during authentication, so the user can return to the
                // menu while the thread keeps running.
                showMenu();
            }
        }
    }
    
    GameMIDlet midlet;
    /**
     * The OK and Cancel commands are shared by mainForm and codeForm, and commandAction tells the
     * two forms apart by the source Displayable.
     */
    Command okCommand = new Command("确定", Command.OK, 1);
    Command cancelCommand = new Command("取消", Command.CANCEL, 1);
    Form mainForm;
    Form codeForm;
    TextField codeField;
    List menuList;
    String[] menuItems = {"购买验证码",
                          "游戏验证",
                          "帮助",
                          "返回主菜单"};
    String helpText = "一、买验证码帮助: "
        + "\n1、验证码是通过手机上网购买的，如果手机提示您连接网络，请确定。"
        + "\n2、购买验证码同时会开通手机钱包，开通手机钱包是免费的。 "
        + "\n   所以您可能会收到短信告知您的钱包密码。这条短信也是免费的。"
        + "\n3、买验证码的时候，需要您登陆到某个移动梦网的页面进行扣费，扣费完毕后，您会得到验证码。"
        + "\n   验证码为12位。您收到后请用笔抄下来，然后到游戏验证中输入。"
        + "\n"
        + "\n二、游戏验证帮助："
        + "\n1、 游戏验证里，直接给一个输入框，只能输入数字格式。"
        + "\n   点确定后，进行联网，联网后锁键盘，不允许有任何操作，直到服务器返回验证结果 "
        + "\n2、联网认证过程中，手机键盘是无法进行操作的，请耐心等待。"
        + "\n3、如果验证失败请检查验证码的输入是否有误。"
        + "\n4、一个验证码只能使用一次，多次使用将无效。"
        + "\n";
    String purchaseUrl = "http://wap.paygate.example/payment/08A.jsp?cid=00&aid=APP_ID_PLACEHOLDER&uid=samplevendor";
    String authUrl = "wap.paygate.example/spi/auth/auth1.jsp";
}
