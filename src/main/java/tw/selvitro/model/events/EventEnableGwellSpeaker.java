/*
 * Event with no data; only its type carries meaning.
 */
package tw.selvitro.model.events;

public class EventEnableGwellSpeaker
{
    public EventEnableGwellSpeaker()
    {

    }
}
