/*
 * Drives the calculator's JavaFX window through its controls and checks what it shows. Each test
 * passes a lambda to onWindow, which builds the window on the FX application thread, runs the
 * lambda there, closes the stage and hands any failure back to the JUnit thread through a future.
 * Helpers find controls by CSS id and type one character at a time. The toolkit is started once
 * for the whole class.
 */
package calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Each test starts calculator.Main on a new Stage, as the program does, and works its window's controls.
class MainTest {

    @BeforeAll
    static void startToolkit() {
        // Platform.startup may succeed only once per JVM, so it belongs in a once-per-class hook.
        Platform.startup(() -> {});
        // Otherwise closing the first test's stage could shut the toolkit down, and later runLater
        // jobs would never run, so those tests would time out.
        Platform.setImplicitExit(false);
    }

    private static void onWindow(Consumer<Stage> job) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        // JavaFX requires a Stage to be built and shown on the FX application thread, so the whole
        // job runs inside runLater.
        Platform.runLater(() -> {
            try {
                Stage stage = new Stage();
                new Main().start(stage);
                job.accept(stage);
                stage.close();
                done.complete(null);
            } catch (Throwable e) {
                // Catching Throwable also carries AssertionError across, so get rethrows it
                // wrapped in ExecutionException and the test fails.
                done.completeExceptionally(e);
            }
        });
        // A TimeoutException after 30 seconds means the FX thread never finished the job.
        done.get(30, TimeUnit.SECONDS);
    }

    private static TextField field(Stage stage, String id) {
        // lookup returns null for an unknown id, so a mistyped id surfaces later as a
        // NullPointerException.
        return (TextField) stage.getScene().lookup("#" + id);
    }

    private static String result(Stage stage) {
        return ((Label) stage.getScene().lookup("#resultLabel")).getText();
    }

    private static void click(Stage stage, String id) {
        ((Button) stage.getScene().lookup("#" + id)).fire();
    }

    private static void type(Stage stage, String id, String keys) {
        for (char key : keys.toCharArray()) {
            // Each key is inserted as its own edit, so a field that rejects a change drops only
            // that character.
            field(stage, id).replaceSelection(String.valueOf(key));
        }
    }

    private static boolean marked(Stage stage, String id) {
        // The "error" pseudo-class is how these tests recognise a field flagged as invalid.
        return field(stage, id).getPseudoClassStates().contains(PseudoClass.getPseudoClass("error"));
    }

    @Test
    void startShowsTheWindow() throws Exception {
        onWindow(stage -> {
            assertTrue(stage.isShowing());
            assertEquals("Hummingbird Loans Calculator 1.0", stage.getTitle());
            assertEquals(1, stage.getIcons().size());
            assertEquals(1, stage.getScene().getStylesheets().size());
            assertEquals("$0.0", result(stage));
        });
    }

    @Test
    void calculateShowsTheMonthlyPayment() throws Exception {
        onWindow(stage -> {
            type(stage, "amountTextfield", "1000");
            type(stage, "lengthTextfield", "12");
            type(stage, "interestTextfield", "12");
            click(stage, "calculateButton");
            // 12% a year is 1% a month, so 1000·0.01/(1−1.01^−12) ≈ 88.85.
            assertEquals("$88.85", result(stage));
            field(stage, "interestTextfield").setText("0");
            click(stage, "calculateButton");
            // With zero interest the payment is plain division: 1000/12 ≈ 83.33.
            assertEquals("$83.33", result(stage));
        });
        Locale locale = Locale.getDefault();
        // The German locale makes the comma the decimal separator for both input and output. For
        // 12.5% the expected figure is ≈ 89.08. The finally block restores the default so that
        // later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            onWindow(stage -> {
                type(stage, "amountTextfield", "1000");
                type(stage, "lengthTextfield", "12");
                type(stage, "interestTextfield", "12,5");
                click(stage, "calculateButton");
                assertEquals("$89,08", result(stage));
            });
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void calculateMarksTheFirstEmptyFieldOnly() throws Exception {
        onWindow(stage -> {
            type(stage, "amountTextfield", "1000");
            click(stage, "calculateButton");
            // Length and interest are both empty, but only length, the first empty field, should
            // be marked.
            assertTrue(marked(stage, "lengthTextfield"));
            assertFalse(marked(stage, "amountTextfield"));
            assertFalse(marked(stage, "interestTextfield"));
            assertEquals("$0.0", result(stage));
        });
    }

    @Test
    void resetClearsTheForm() throws Exception {
        onWindow(stage -> {
            type(stage, "lengthTextfield", "12");
            click(stage, "calculateButton");
            // Calculate has just marked the empty amount field, so reset is checked for clearing
            // marks as well as text.
            click(stage, "resetButton");
            for (String id : new String[] {"amountTextfield", "lengthTextfield", "interestTextfield"}) {
                assertEquals("", field(stage, id).getText());
                assertFalse(marked(stage, id));
            }
            assertEquals("$0.0", result(stage));
        });
    }

    @Test
    void fieldsKeepNonNumbersOut() throws Exception {
        onWindow(stage -> {
            // Letters and "%" are expected to be dropped, while the decimal point in the interest
            // field is kept.
            type(stage, "amountTextfield", "12a");
            type(stage, "interestTextfield", "1.5%");
            type(stage, "lengthTextfield", "1x2");
            assertEquals("12", field(stage, "amountTextfield").getText());
            assertEquals("1.5", field(stage, "interestTextfield").getText());
            assertEquals("12", field(stage, "lengthTextfield").getText());
        });
    }
}
