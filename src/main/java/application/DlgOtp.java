/*
 * Asks in a modal window for a one-time password of a fixed length and returns the typed text.
 * Before GetOtp the caller sets the public fields that choose the prompt text, whether a bold hash
 * line appears, whether input is masked or plain, and the exact length accepted. OK checks only
 * the length and closes; Cancel or closing the window makes GetOtp throw AbortException instead of
 * returning.
 */
package application;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import signature.Common;

/**
 * Dialog za unos one time password
 */
public class DlgOtp 
{
	/**
	 * Only one of these two fields is placed, chosen by passwordProtected, and GetOtp reads back
	 * that same field after closing.
	 */
	private final PasswordField otp = new PasswordField();
	private final TextField otpPlain = new TextField();
	private Stage dialog;
	private Rectangle2D screenSize;
	private Stage appStage;
	
	/**
	 * Reset to false right before showAndWait, so closing the window counts as a cancel.
	 */
	public Boolean done;
	public Boolean signing = false;
	/**
	 * Shown only when signing is true and this is non-empty.
	 */
	public String signHash;
	public String displayText = "Enter one time password";
	/**
	 * An exact length, not a minimum.
	 */
	public int otpLength = 8;
	public String style;
	/**
	 * True uses the masked field, false the plain text field.
	 */
	public Boolean passwordProtected = true;
	
	/**
	 * Cons.
	 */
	public DlgOtp()
	{
		
	}
	
	/**
	 * Dijalog
	 * @param stage Stage
	 * @param osType OS
	 * @return OTP kod
	 * @throws Exception ex.
	 */
	public String GetOtp(Stage stage, Common.OsType osType) throws Exception
	{
		String caption = "One Time Password";
		
		dialog = new Stage();
	    dialog.initStyle(StageStyle.UTILITY);
	    dialog.setResizable(false);
	    dialog.initModality(Modality.APPLICATION_MODAL); 
	    dialog.initOwner(stage);
	    screenSize = Screen.getPrimary().getVisualBounds();
	    appStage = stage;
		
	    AnchorPane ancPane = new AnchorPane();
	    Scene scene = new Scene(ancPane, 370, 170);
	    
	    dialog.setScene(scene);
	    dialog.setTitle(caption);
	    if (osType != Common.OsType.Mac)
	    	dialog.getIcons().add(new Image("/resources/mojdenar.png"));
	    
	    // Centrirao na sredini
	    dialog.setX((screenSize.getWidth() - scene.getWidth()) / 2);
	    dialog.setY((screenSize.getHeight() - scene.getHeight()) / 2);
	    
	    // Labele u naslovu
	    GridPane gridTitle = new GridPane();
	    gridTitle.setHgap(10);
	    gridTitle.setVgap(10);
	    gridTitle.setPadding(new Insets(0, 10, 0, 10));
	    
	    Label lblCaption = new Label(displayText);
	    lblCaption.setWrapText(true);
	    lblCaption.setTextAlignment(TextAlignment.CENTER);
	    lblCaption.setMaxWidth(Double.MAX_VALUE);
		lblCaption.setPrefWidth(350);
	    AnchorPane.setLeftAnchor(lblCaption,  0.0);
	    AnchorPane.setRightAnchor(lblCaption,  0.0);
	    lblCaption.setAlignment(Pos.CENTER);
	    
	    gridTitle.add(lblCaption, 0, 1);
	    
	    // Hash label
	    if (signing == true && signHash != null && signHash.length() > 0)
	    {
	    	Label lblHash = new Label(signHash);
	    	lblHash.setWrapText(true);
		    lblHash.setTextAlignment(TextAlignment.CENTER);
		    // The hash is drawn bold and two units larger than the label's default font.
		    lblHash.setFont(Font.font(lblHash.getFont().toString(), 
		    		FontWeight.BOLD, lblHash.getFont().getSize() + 2));
		    
		    lblHash.setMaxWidth(Double.MAX_VALUE);
		    AnchorPane.setLeftAnchor(lblHash,  0.0);
		    AnchorPane.setRightAnchor(lblHash,  0.0);
		    lblHash.setAlignment(Pos.CENTER);
		    
		    gridTitle.add(lblHash, 0, 2);
	    }
	    
	    // Password ili plain text
	    if (passwordProtected)
	    {
		    otp.setPromptText("One Time Password");
		    otp.setFont(Font.font(otp.getFont().toString(), 
		    		FontWeight.BOLD, otp.getFont().getSize() + 2));
		    otp.setAlignment(Pos.CENTER);
		    AnchorPane.setLeftAnchor(otp,  0.0);
		    AnchorPane.setRightAnchor(otp,  0.0);
		    
		    gridTitle.add(otp, 0, 3);
	    }
	    else
	    {
	    	otpPlain.setPromptText("One Time Password");
	    	otpPlain.setAlignment(Pos.CENTER);
	    	otpPlain.setFont(Font.font(otpPlain.getFont().toString(), 
		    		FontWeight.BOLD, otpPlain.getFont().getSize() + 2));
		    AnchorPane.setLeftAnchor(otpPlain,  0.0);
		    AnchorPane.setRightAnchor(otpPlain,  0.0);
		    
		    gridTitle.add(otpPlain, 0, 3);
	    }
	    
	    // 350 plus 20 gives 370, the scene width, so the dialog width matches the scene.
	    dialog.setWidth(lblCaption.getPrefWidth() + 20);
	    	    
	    // Edits
	    GridPane gridEdits = new GridPane();
	    gridEdits.setHgap(10);
	    gridEdits.setVgap(10);
	    gridEdits.setPadding(new Insets(0, 10, 0, 10));
	    
	    // Dugmad
	    Button btnCancel = new Button("Cancel");
	    btnCancel.setMaxWidth(80);
	    btnCancel.setMinWidth(80);
	    btnCancel.setPrefWidth(80);
	    
	    Button btnOK = new Button("OK");    
	    btnOK.setMaxWidth(80);
	    btnOK.setMinWidth(80);
	    btnOK.setPrefWidth(80);    
	    btnOK.setDefaultButton(true);

	    btnOK.setOnAction(new EventHandler<ActionEvent>()
	    {
			@Override
			public void handle(ActionEvent e)
			{
				String pass;
				
				if (passwordProtected)
					pass = otp.getText();
				else
					pass = otpPlain.getText();
				
				// Validacija
				if (pass != null && pass.length() == otpLength)
				{
					done = true;
					dialog.close();
				}
				else
				{					
					// The error opens 25 below the dialog's top left corner so it appears over
					// this dialog.
					DlgMessage.ShowMessageDialogPos(appStage, 
							"Insert correct One Time Password (length " + otpLength + " characters)!",
							true, dialog.getX(), dialog.getY() + 25);
				}
			}
		});
	    
	    btnCancel.setOnAction(new EventHandler<ActionEvent>()
	    {
			@Override
			public void handle(ActionEvent e)
			{
				done = false;
				dialog.close();
			}
		});
	    	    
	    HBox hbBtns = new HBox();
	    hbBtns.setPadding(new Insets(8, 8, 8, 8));
	    hbBtns.setSpacing(10);
	    hbBtns.getChildren().addAll(btnOK, btnCancel);
	    
	    ancPane.getChildren().addAll(gridTitle, gridEdits, hbBtns);
	    
	    AnchorPane.setRightAnchor(gridTitle, 8.0);
		AnchorPane.setTopAnchor(gridTitle, 8.0);
		AnchorPane.setLeftAnchor(gridTitle, 8.0);
		AnchorPane.setBottomAnchor(gridTitle, 45.0);
		
		AnchorPane.setRightAnchor(gridEdits, 8.0);
		// Moved 20 lower when the hash row is shown, with the same test as the hash label.
		if (signing && signHash != null && signHash.length() > 0)
			AnchorPane.setTopAnchor(gridEdits, 108.0);
		else
			AnchorPane.setTopAnchor(gridEdits, 88.0);
		AnchorPane.setLeftAnchor(gridEdits, 8.0);
	    AnchorPane.setBottomAnchor(gridEdits, 45.0);
		
		AnchorPane.setBottomAnchor(hbBtns, 2.0);
		AnchorPane.setRightAnchor(hbBtns, 0.0);
		
		done = false;
		
		dialog.showAndWait();
		// False both after Cancel and after closing the window from its title bar.
		if (done)
		{
			if (passwordProtected)
				return otp.getText();
			else
				return otpPlain.getText();
		}
		else
			throw new AbortException();
		
	}
}
