/*
 * PIN verification dialog built with null and two zero arguments.
 */
package tw.evvedor;

public class DialogResetPin extends DialogVerifyPIN
{
    protected DialogResetPin()
    {
        super(null, 0, 0);
    }
}
