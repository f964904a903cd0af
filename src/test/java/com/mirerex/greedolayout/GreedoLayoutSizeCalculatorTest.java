/*
 * Checks how GreedoLayoutSizeCalculator packs five photos of known aspect ratios into rows 1000 px
 * wide under a 300 px height cap, asserting the row breaks, each photo's size and the row tops.
 */
package com.mirerex.greedolayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GreedoLayoutSizeCalculatorTest {

    /**
     * Width-to-height ratios; the final 1.0 is left over after the first row and so forms a short
     * last row.
     */
    private static final double[] RATIOS = {1.5, 1.0, 0.75, 2.0, 1.0};

    @Test
    public void rowsKeepRatiosFillTheWidthAndStayUnderTheMaxHeight() {
        GreedoLayoutSizeCalculator calculator = new GreedoLayoutSizeCalculator(new GreedoLayoutSizeCalculator.SizeCalculatorDelegate() {
            @Override
            public double aspectRatioForIndex(int index) {
                return RATIOS[index];
            }
        });
        calculator.setContentWidth(1000);
        calculator.setMaxRowHeight(300);
        calculator.calculate(RATIOS.length);

        // 1000 / (1.5 + 1 + 0.75 + 2) = 190.48: the first four photos make the first row.
        assertEquals(2, calculator.getRowCount());
        assertEquals(4, calculator.getFirstPositionOfRow(1));
        int rowWidth = 0;
        for (int i = 0; i < 4; i++) {
            int height = calculator.getHeight(i);
            assertEquals(190, height);
            // Each width is its share of the ratio sum 5.25, e.g. 1.5 * 1000 / 5.25 = 285.7, with
            // 1 px slack for rounding to ints.
            assertEquals(RATIOS[i] * 1000 / 5.25, calculator.getWidth(i), 1.0);
            rowWidth += calculator.getWidth(i);
        }
        assertEquals(1000, rowWidth);

        // The last photo alone would be 1000 px tall, so it keeps the max row height instead.
        assertEquals(300, calculator.getHeight(4));
        assertEquals(300, calculator.getWidth(4));
        // Row tops add up the heights: 190 for row 1, and 190 + 300 = 490 for index 2, one past
        // the last row.
        assertEquals(190, calculator.getRowTop(1));
        assertEquals(490, calculator.getRowTop(2));
        for (int i = 0; i < RATIOS.length; i++) {
            assertTrue(calculator.getHeight(i) <= 300);
        }
    }
}
