/*
 * Shows the game canvas only after registration is confirmed. Until then, startApp and startGame
 * hand control to the purchase form. Once isRegistered succeeds, the verifier reference is
 * dropped, so later startGame calls skip the check and only create the canvas if it does not exist
 * yet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{

	public GameMIDlet()
	{
		super();
		display = Display.getDisplay(this);
	}

	public void startApp()
	{
		startGame();
		
	}
	
	public void pauseApp()
	{
		this.notifyPaused();
	}
	
	public void destroyApp(boolean unconditional)
	{
		this.notifyDestroyed();
	}
	
	public void exit()
	{
		screen = null;
		System.gc();
		destroyApp(false);
		this.notifyDestroyed();
	}
	
	public void startGame()
	{
		// the verifier is released once registration has been confirmed
		if (verifier == null || verifier.isRegistered())
		{
			if(screen == null)
			{
				try
				{
					// If construction throws, the error is printed and screen stays null when it
					// is made current.
					screen = new RoadRacerCanvas(this); 
				}
				catch(Exception error)
				{
					System.out.println(error);
				}
				
			}
			verifier = null;
			display.setCurrent(screen);
		}
		else
		{
			verifier.showPurchaseForm();
		}
	}
	
	public Display display;
	private RoadRacerCanvas screen;
	VerifyScreen verifier = new VerifyScreen(this);
}
