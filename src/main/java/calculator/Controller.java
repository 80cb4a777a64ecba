/*
 * Wires a loan payment form. On load it limits what the three text fields accept. The calculate
 * handler checks for empty fields, parses the values and shows the periodic payment, while the
 * reset handler clears the form. One DecimalFormat serves both the input filters and the
 * calculation, so text the filters let through is the same text the calculation later parses.
 */
package calculator;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ResourceBundle;

import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public class Controller implements Initializable {

    @FXML
    private Label resultLabel;

    @FXML
    private TextField amountTextfield;

    @FXML
    private TextField lengthTextfield;

    @FXML
    private TextField interestTextfield;

    @FXML
    private Button calculateButton;

    @FXML
    private Button resetButton;

    @Override
    public void initialize(URL location, ResourceBundle resources){
        // The same pseudo-class flags an empty field on calculate and is cleared on reset, so
        // stylesheet rules for it can mark the field.
        PseudoClass errorClass = PseudoClass.getPseudoClass("error");

        // String concatenation of 0.0 makes the label read "$0.0" until a payment is shown.
        this.resultLabel.setText("$"+0.0);

        DecimalFormat format = new DecimalFormat("#.0");
        // Returning null from the filter discards the proposed edit, so the field keeps its
        // previous text.
        TextFormatter<String> formatter = new TextFormatter<>(c -> {
            // Empty text is let through so the user can clear the field.
            if (c.getControlNewText().isEmpty()) {
                return c;
            }
            ParsePosition parsePosition = new ParsePosition(0);
            Object parsed = format.parse(c.getControlNewText(), parsePosition);
            // Parsing stops at the first character it cannot consume, so an index short of the
            // full length means trailing text such as "12a" or "1,000", and the edit is refused.
            if (parsed == null || parsePosition.getIndex() < c.getControlNewText().length()) {
                return null;
            } else {
                return c ;
            }
        });

        this.amountTextfield.setTextFormatter(formatter);

        // Gets its own formatter with the same rule, since a TextFormatter is attached to a single
        // field.
        this.interestTextfield.setTextFormatter(new TextFormatter<String>(c -> {
            if (c.getControlNewText().isEmpty()) {
                return c;
            }
            ParsePosition parsePosition = new ParsePosition(0);
            Object parsed = format.parse(c.getControlNewText(), parsePosition);
            if (parsed == null || parsePosition.getIndex() < c.getControlNewText().length()) {
                return null;
            } else {
                return c ;
            }
        }));


        // Non-digits are stripped after each change, so the length always reaches
        // Double.parseDouble as plain digits.
        this.lengthTextfield.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*")) {
                this.lengthTextfield.setText(newValue.replaceAll("[^\\d]", ""));
            }
        });

        this.resetButton.setOnAction(event->{
            this.resultLabel.setText("$"+0.0);
            this.amountTextfield.setText("");
            this.lengthTextfield.setText("");
            this.interestTextfield.setText("");

            // Clearing the error state here drops any marks left by an earlier calculate.
            this.amountTextfield.pseudoClassStateChanged(errorClass, false);
            this.lengthTextfield.pseudoClassStateChanged(errorClass, false);
            this.interestTextfield.pseudoClassStateChanged(errorClass, false);
        });

        this.calculateButton.setOnAction(action->{
            // Fields are checked in order and the handler stops at the first empty one, so fields
            // after it keep whatever error state they had.
            if(this.amountTextfield.getText().equals("")){
                this.amountTextfield.pseudoClassStateChanged(errorClass, true);
                return;
            }
            this.amountTextfield.pseudoClassStateChanged(errorClass, false);
            if(this.lengthTextfield.getText().equals("")){
                this.lengthTextfield.pseudoClassStateChanged(errorClass, true);
                return;
            }
            this.lengthTextfield.pseudoClassStateChanged(errorClass, false);
            if(this.interestTextfield.getText().equals("")){
                this.interestTextfield.pseudoClassStateChanged(errorClass, true);
                return;
            }
            this.interestTextfield.pseudoClassStateChanged(errorClass, false);

            // No null check is made here, because the filter only accepts non-empty text that
            // parses in full.
            double amount = format.parse(this.amountTextfield.getText(), new ParsePosition(0)).doubleValue();
            double length = Double.parseDouble(this.lengthTextfield.getText());
            // The entered rate is an annual percentage, and dividing by 1200 gives the per-period
            // fraction, so 12 becomes 0.01.
            double interest = format.parse(this.interestTextfield.getText(), new ParsePosition(0)).doubleValue()/1200;
            // Level payment is amount * r / (1 - (1 + r)^-n), or amount / n when r is 0. For 1000
            // at 12% over 12 months, r = 0.01 and the payment is about 88.85.
            double payment = interest == 0 ? amount / length : amount * (interest) / (1 - Math.pow((1 / (1 + interest)), length));
            // Two-decimal formatting rounds the result, so 88.8488 shows as "$88.85".
            this.resultLabel.setText("$"+String.format("%.2f", payment));

        });
    }
}
