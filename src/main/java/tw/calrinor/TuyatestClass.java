/*
 * Empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package tw.calrinor;

import androidx.appcompat.app.AppCompatActivity;

public class TuyatestClass extends AppCompatActivity {}
