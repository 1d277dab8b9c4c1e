/*
 * Turns ad price-point keys, a size prefix plus a number from 100 to 439, into prices through a
 * static table that is filled on the first lookup. Both size prefixes get the same price for each
 * number, and the steps between prices widen as the numbers rise.
 */
package com.almevia.amazonadatper;

import java.util.HashMap;

public class ApsPricePoint {
    public static HashMap<String,Double> PricePoint = new HashMap<String,Double>();

    /**
     * Fills the table on the first call, and gives 0.0 for an unknown key.
     */
    public static double getPrice(String pricePoint){
        if(PricePoint.size() == 0){
            init();
        }
        if(PricePoint.containsKey(pricePoint)){
            return PricePoint.get(pricePoint);
        }
        return 0.0d;
    }

    private static void init(){
        double increment;
        String bannerPrefix = "m320x50p";
        String mediumRectanglePrefix = "m300x250p";
        int key = 0;
        // Keys 100 to 300 map to 1.00 to 3.00 in 0.01 steps, so m320x50p250 gives 2.50.
        for (int step = 0; step<=200;step++){
            key = 100 + step;
            increment = step * 0.01d;
            PricePoint.put(bannerPrefix+key, 1+increment);
            PricePoint.put(mediumRectanglePrefix+key, 1+increment);
        }
        // Keys 301 to 400 rise by 0.05 from 3.05, so 320 gives 4.00.
        for(int step= 1;step<=100;step++){
            key = 300 + step;
            increment = step * 0.05d;
            PricePoint.put(bannerPrefix+key, 3+increment);
            PricePoint.put(mediumRectanglePrefix+key, 3+increment);
        }

        // Keys 401 to 424 rise by 0.50, ending with 20.00 at 424.
        for(int step= 1;step<=24;step++){
            key = 400 + step;
            increment = step * 0.50d;
            PricePoint.put(bannerPrefix+key, 8+increment);
            PricePoint.put(mediumRectanglePrefix+key, 8+increment);
        }
        // Keys 425 to 439 rise by whole units from 21, so 430 gives 26.
        for(int step= 1;step<=15;step++){
            key = 424 + step;
            increment = step;
            PricePoint.put(bannerPrefix+key, 20+increment);
            PricePoint.put(mediumRectanglePrefix+key, 20+increment);
        }
    }
}
