/*
 * Robolectric tests drive the extension through ExampleHost, whose run() takes a function name
 * followed by its arguments and answers with the result as text, such as true, null or a quoted
 * string. Vibration is checked against the shadow of the activity's Vibrator service, haptic
 * feedback against the content view's shadow, and dispatched events through host.events.
 */
package com.elsarix.extension.vibration;

import android.content.Context;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.elsarix.host.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class VibrationExtensionTest
{
    private ExampleHost host;
    private ShadowVibrator vibrator;

    @Before
    public void start() throws Exception
    {
        // Each test gets a new host, so generator ids and recorded events from one test are not
        // seen by another.
        host = new ExampleHost( VibrationExtension.class.getName() );
        vibrator = shadowOf( (Vibrator) host.activity.getSystemService( Context.VIBRATOR_SERVICE ) );
    }

    @Test
    public void extensionInfo() throws Exception
    {
        assertEquals( "true", host.run( "isSupported" ) );
        assertEquals( "\"1.0\"", host.run( "version" ) );
        assertEquals( "\"Android\"", host.run( "implementation" ) );
        // Only a host built after the vibrator reports none is asked here, and it must answer
        // false.
        vibrator.setHasVibrator( false );
        assertEquals( "false", new ExampleHost( VibrationExtension.class.getName() ).run( "isSupported" ) );
    }

    @Test
    public void vibratesForDurationAndPattern() throws Exception
    {
        assertEquals( "true", host.run( "canVibrate" ) );
        assertEquals( "true", host.run( "vibrate 250" ) );
        assertTrue( vibrator.isVibrating() );
        assertEquals( 250, vibrator.getMilliseconds() );

        // The call passes duration 0 with a pattern of 100, 200 and 300 ms and repeat index 1; the
        // shadow records both the pattern and the index.
        assertEquals( "true", host.run( "vibrate 0 [100,200,300] 1" ) );
        assertArrayEquals( new long[]{ 100, 200, 300 }, vibrator.getPattern() );
        assertEquals( 1, vibrator.getRepeat() );
    }

    @Test
    public void patternErrors() throws Exception
    {
        // A pattern without its repeat index fails in the function and is reported as an error event.
        assertEquals( "null", host.run( "vibrate 0 [100,200]" ) );
        // Only the event's code prefix is checked, so the message text may be anything.
        assertTrue( host.events.get( 0 ).startsWith( "extension:error " ) );
        // A repeat index outside the pattern fails in the vibrator: the call answers false.
        assertEquals( "false", host.run( "vibrate 0 [100,200] 5" ) );
    }

    @Test
    public void cancelsVibration() throws Exception
    {
        // The vibration is long enough to still be running when cancel arrives.
        host.run( "vibrate 10000" );
        assertEquals( "null", host.run( "cancel" ) );
        assertFalse( vibrator.isVibrating() );
        assertTrue( vibrator.isCancelled() );
    }

    @Test
    public void feedbackGenerators() throws Exception
    {
        assertEquals( "true", host.run( "canProvideFeedback" ) );
        // The answer is the generator id already in quoted form, so it is passed straight back as
        // the argument of prepare and performFeedback.
        String id = host.run( "feedbackGenerator_create \"long_press\"" );
        assertEquals( "null", host.run( "feedbackGenerator_prepare " + id ) );
        assertEquals( "null", host.run( "feedbackGenerator_performFeedback " + id ) );
        assertEquals( HapticFeedbackConstants.LONG_PRESS,
                lastFeedback() );

        // The name tap maps to KEYBOARD_TAP, just as long_press mapped to LONG_PRESS above.
        String tap = host.run( "feedbackGenerator_create \"tap\"" );
        host.run( "feedbackGenerator_performFeedback " + tap );
        assertEquals( HapticFeedbackConstants.KEYBOARD_TAP,
                lastFeedback() );

        // An unknown id does nothing and reports nothing.
        assertEquals( "null", host.run( "feedbackGenerator_performFeedback \"unknown\"" ) );
        assertEquals( HapticFeedbackConstants.KEYBOARD_TAP,
                lastFeedback() );
        // This also shows that the earlier calls in this test dispatched no event.
        assertTrue( host.events.isEmpty() );
    }

    private int lastFeedback()
    {
        // Feedback is read from the activity's content view, so that is where the extension must
        // perform it.
        View content = host.activity.findViewById( android.R.id.content );
        return shadowOf( content ).lastHapticFeedbackPerformed();
    }

    @Test
    public void generatorsNeedTheFlag() throws Exception
    {
        ((VibrationContext) host.context).v = false;
        // With v cleared on the context, creation answers an empty quoted string instead of an id.
        assertEquals( "\"\"", host.run( "feedbackGenerator_create \"tap\"" ) );
    }
}
