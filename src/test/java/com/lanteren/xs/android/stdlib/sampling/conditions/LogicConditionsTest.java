/*
 * Builds a study out of condition nodes only and reads their states directly, with no trigger
 * fired. Nodes 2 and 3 compare the variables logicA and logicB and feed AND and OR through the
 * edges, while NOT receives node 2 alone. Nodes 7 and 8 compare the same variables separately, and
 * nodes 9 to 11 check date windows built relative to today. The variables are changed between
 * reads and the states follow, so each read reflects the current values.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import static com.lanteren.xs.android.core.sampling.TestStudy.edge;
import static com.lanteren.xs.android.core.sampling.TestStudy.node;
import static org.junit.Assert.assertEquals;

import com.lanteren.xs.android.core.sampling.FlowManager;
import com.lanteren.xs.android.core.sampling.TestStudy;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logic, variable and date-window conditions as a study wires them: two mutable-value checks (a equal "1", b greater 5) feed
 * AND, OR and NOT; each row of the truth table is set through the mutable values.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicConditionsTest {
    /**
     * Formats today shifted by offset days as yyyy-MM-dd; Locale.US keeps the digits ASCII
     * whatever the default locale is.
     */
    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    @Test
    public void truthTablesFollowTheMutableValues() throws Exception {
        // Every node hangs off node 1; only NOT's single edge from node 2 makes it negate a alone
        // rather than a combination.
        FlowManager flow = TestStudy.run(
                node(2, "conditions.CheckVariableCondition", "variable", "logicA", "comparator", "equal", "compareValue", "1")
                        + node(3, "conditions.CheckVariableCondition", "variable", "logicB", "comparator", "greater", "compareValue", "5")
                        + node(4, "conditions.LogicAndCondition") + node(5, "conditions.LogicOrCondition")
                        + node(6, "conditions.LogicNotCondition")
                        + node(7, "conditions.CheckVariableCondition", "variable", "logicB", "comparator", "less", "compareValue", "5")
                        + node(8, "conditions.CheckVariableCondition", "variable", "logicA", "comparator", "unequal", "compareValue", "1")
                        + node(9, "conditions.DateRangeCondition", "start_date", day(0), "end_date", day(0))
                        + node(10, "conditions.DateRangeCondition", "start_date", day(-2), "end_date", day(-1))
                        + node(11, "conditions.DateRangeCondition", "start_date", day(1), "end_date", day(3)),
                edge(1, 2) + edge(1, 3) + edge(2, 4) + edge(3, 4) + edge(2, 5) + edge(3, 5) + edge(2, 6)
                        + edge(1, 7) + edge(1, 8) + edge(1, 9) + edge(1, 10) + edge(1, 11));
        // date windows, the end day included: today..today, two days ago..yesterday, tomorrow..in three days
        assertEquals("true false false", flow.findNode(9).getState() + " " + flow.findNode(10).getState() + " "
                + flow.findNode(11).getState());
        // a, b  ->  AND, OR, NOT a, b < 5, a != 1
        String[][] rows = {{"1", "9", "true true false false false"}, {"1", "0", "false true false true false"},
                {"0", "0", "false false true true true"}, {"0", "9", "false true true false true"},
                {"0", "5", "false false true false true"}};
        // Example, a=0 b=5: a equal 1 and b greater 5 are both false, so AND and OR are false and
        // NOT gives true; b less 5 is false because 5 is not below 5, and a unequal 1 is true.
        for (String[] row : rows) {
            Variables.getInstance().get("logicA").setValue(row[0]);
            Variables.getInstance().get("logicB").setValue(row[1]);
            String states = flow.findNode(4).getState() + " " + flow.findNode(5).getState() + " "
                    + flow.findNode(6).getState() + " " + flow.findNode(7).getState() + " " + flow.findNode(8).getState();
            // The message names the row, so a failure shows which pair of values broke the table.
            assertEquals("a=" + row[0] + " b=" + row[1], row[2], states);
        }
        Variables.getInstance().get("logicA").setValue("yes");
        Variables.getInstance().get("logicA").setValue("Yes");   // a change of case only
        // The read-back must show the new casing, so a value that differs only in case is stored
        // rather than skipped as unchanged.
        assertEquals("Yes", Variables.getInstance().get("logicA").getValue());
        // Stops the flow so that its nodes do not outlive this test.
        flow.stop();
    }
}
