/*
 * Starts the JavaFX app: it loads the form layout from Main.fxml, sets a fixed-size titled window
 * with an icon, attaches the bundled stylesheet and shows the stage.
 */
package calculator;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception{
        Parent root = FXMLLoader.load(getClass().getResource("Main.fxml"));

        primaryStage.setTitle("Hummingbird Loans Calculator 1.0");

        primaryStage.setResizable(false);

        primaryStage.getIcons().add(new Image(Main.class.getResourceAsStream("favicon.png")));

        primaryStage.setScene(new Scene(root, 600, 500));

        //copy the bundled stylesheet to a temporary file and load it from there
        InputStream cssStream = Main.class.getResourceAsStream("Main.css");
        // REPLACE_EXISTING is needed below because createTempFile has already made the file, and
        // copying onto an existing path would otherwise fail.
        File tempStyleSheetDest = File.createTempFile("javafx_stylesheet", "");
        // The copy is removed when the JVM exits normally.
        tempStyleSheetDest.deleteOnExit();
        Files.copy(cssStream, tempStyleSheetDest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        cssStream.close();
        // Stylesheets are added as URL strings, so the temp file's file URI is used.
        primaryStage.getScene().getStylesheets().add(tempStyleSheetDest.toURI().toString());

        primaryStage.show();
    }


    public static void main(String[] args) {
        // launch builds the Application instance and calls start on the JavaFX application thread.
        launch(args);
    }
}
