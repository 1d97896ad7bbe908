/*
 * Asks in a modal window for a password and returns it as a char array. The store flag only picks
 * the title and description, one for a certificate store and one for a private key. OK returns
 * whatever was typed, an empty password included, while Cancel or closing the window makes
 * GetPasswd throw AbortException.
 */
package application;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import signature.Common;

/**
 * Dialog za unos password-a
 */
public class DlgPasswd 
{
	private final PasswordField password = new PasswordField();
	private Stage dialog;
	private Rectangle2D screenSize;
	private Stage appStage;
	
	public Boolean done;
	
	/**
	 * Cons.
	 */
	public DlgPasswd()
	{
		
	}
	
	/**
	 * Dijalog
	 * @param stage Stage
	 * @param store Da li je za store
	 * @param osType OS
	 * @return Sifra
	 * @throws Exception Ex.
	 */
	public char[] GetPasswd(Stage stage, Boolean store, Common.OsType osType) throws Exception
	{
		String caption = "Private key password";
		String desc = "Enter your password to access certificate private key.";
		
		// Only the wording changes; the input and the result are the same in both modes.
		if (store)
		{
			caption = "Certificate store password";			
			desc = "Enter your password to access certificate store.";
		}
		
		dialog = new Stage();
	    dialog.initStyle(StageStyle.UTILITY);
	    dialog.setResizable(false);
	    dialog.initModality(Modality.APPLICATION_MODAL); 
	    dialog.initOwner(stage);
	    screenSize = Screen.getPrimary().getVisualBounds();
	    appStage = stage;
		
	    AnchorPane ancPane = new AnchorPane();
	    Scene scene = new Scene(ancPane, 300, 140);
	    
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
	    
	    gridTitle.add(new Label(desc), 0, 1);
	    
	    // Edits
	    GridPane gridEdits = new GridPane();
	    gridEdits.setHgap(10);
	    gridEdits.setVgap(10);
	    gridEdits.setPadding(new Insets(0, 10, 0, 10));
	    
	    // Password
	    password.setPromptText("Password");
	    gridEdits.add(new Label("Password:"), 0, 1);	    
	    gridEdits.add(password, 1, 1);
	    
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
				// Nothing is validated, so an empty field returns an empty array.
				done = true;
				dialog.close();								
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
		// Starts 30 below the title grid so the input row sits under the description.
		AnchorPane.setTopAnchor(gridEdits, 38.0);
		AnchorPane.setLeftAnchor(gridEdits, 8.0);
		AnchorPane.setBottomAnchor(gridEdits, 45.0);
	    
	    AnchorPane.setBottomAnchor(hbBtns, 2.0);
		AnchorPane.setRightAnchor(hbBtns, 0.0);
		
		// Reset right before showAndWait, so closing the window counts as a cancel.
		done = false;
		
		dialog.showAndWait();
		if (done)
			return password.getText().toCharArray();
		else
			throw new AbortException();
		
	}
}
