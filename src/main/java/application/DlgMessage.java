package application;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Dijalog za poruke
 */
public class DlgMessage 
{
	/**
	 * Verzija
	 */
	public static String AppVer;
	
	/**
	 * Dijalog za poruke
	 * @param stage Parent stage
	 * @param message Poruka
	 * @param error Da li je greska?
	 * @param posX X poz.
	 * @param posY Y poz.
	 */
	public static void ShowMessageDialogPos(Stage stage, String message, Boolean error, double posX, double posY)
	{
		// An unset AppVer shows as "ver. null".
		String title = "Info";
		if (error) title = "Error";
		title += " ver. " + AppVer;
		
		Alert alert;
		if (error)
			alert = new Alert(Alert.AlertType.ERROR, null, ButtonType.OK);
		else
			alert = new Alert(Alert.AlertType.INFORMATION, null, ButtonType.OK);
		alert.setTitle(title);
		alert.setHeaderText(message);
		alert.initOwner(stage);
		
		// Negative coordinates keep the default placement, so ShowMessageDialog passes -1, -1; 0
		// is a real position.
		if (posX >= 0) alert.setX(posX);
		if (posY >= 0) alert.setY(posY);
		
		// Modality has to be set before the alert is shown.
		alert.initModality(Modality.APPLICATION_MODAL);
		alert.showAndWait();
	}
	
	/**
	 * Dijalog za poruke
	 * @param stage Parent stage
	 * @param message Poruka
	 * @param error Da li je greska?
	 */
	public static void ShowMessageDialog(Stage stage, String message, Boolean error)
	{
		ShowMessageDialogPos(stage, message, error, -1, -1);		
	}
	
	/**
	 * Dijalog sa pitanjem
	 * @param stage Parent stage
	 * @param message Poruka
	 * @param messageDesc Opis
	 * @return Rezultat
	 */
	public static Boolean ShowQuestionDialog(Stage stage, String message, String messageDesc)
	{		
		String title = "Question";
		
		Alert alert = new Alert(Alert.AlertType.WARNING, null, ButtonType.YES, ButtonType.NO);
		alert.setTitle(title);
		alert.setHeaderText(message);
		alert.setContentText(messageDesc);
		alert.initOwner(stage);
		
		alert.initModality(Modality.APPLICATION_MODAL);
		Optional<ButtonType> button = alert.showAndWait();
		
		Boolean ok = false;
		
		// Anything except YES, including closing without a choice, counts as false.
		if (button.isPresent() && button.get() == ButtonType.YES)
			ok = true;
		
		return ok;		
	}
	
	/**
	 * Dijalog za exception
	 * @param stage Parent stage
	 * @param ex Exception
	 */
	public static void ShowExceptionDialog(Stage stage, Exception ex)
	{
		Alert alert = new Alert(Alert.AlertType.ERROR, null, ButtonType.OK);
		alert.setTitle("Exception ver. " + AppVer + ": " + ex.getClass().toString());
		alert.setHeaderText(ex.getMessage());
		
		// The full stack trace becomes the alert body text, while the exception message is the
		// header.
		OutputStream exStr = new ByteArrayOutputStream();
		PrintStream strPrt = new PrintStream(exStr);
		ex.printStackTrace(strPrt);		
		alert.setContentText(exStr.toString());
		alert.initOwner(stage);
		
		alert.initModality(Modality.APPLICATION_MODAL);
		alert.showAndWait();
	}	
}
