package com.almevia.amazonadatper;

import java.util.HashMap;

public class ApsPricePoint {
    public static HashMap<String,Double> PricePoint = new HashMap<String,Double>();

    public static double getPrice(String pricePoint){
        // The table is filled lazily on the first lookup that finds it empty.
        if(PricePoint.size() == 0){
            init();
        }
        if(PricePoint.containsKey(pricePoint)){
            return PricePoint.get(pricePoint);
        }
        // An unknown price point yields 0.0 rather than null.
        return 0.0d;
    }

    private static void init(){
        double currentBidPrice;
        String token1 = "m320x50p";
        String token2 = "m300x250p";
        int key = 0;
        // Keys 100 to 300 map to 1.00 to 3.00 in 0.01 steps, so m320x50p250 gives 2.50.
        for (int pKeys = 0; pKeys<=200;pKeys++){
            key = 100 + pKeys;
            currentBidPrice = pKeys * 0.01d;
            PricePoint.put(token1+key, 1+currentBidPrice);
            PricePoint.put(token2+key, 1+currentBidPrice);
        }
        // Keys 301 to 400 continue at 0.05 steps up to 8.00.
        for(int pKeys= 1;pKeys<=100;pKeys++){
            key = 300 + pKeys;
            currentBidPrice = pKeys * 0.05d;
            PricePoint.put(token1+key, 3+currentBidPrice);
            PricePoint.put(token2+key, 3+currentBidPrice);
        }

        // Keys 401 to 424 map to 8.50 to 20.00.
        for(int pKeys= 1;pKeys<=24;pKeys++){
            key = 400 + pKeys;
            currentBidPrice = pKeys * 0.50d;
            PricePoint.put(token1+key, 8+currentBidPrice);
            PricePoint.put(token2+key, 8+currentBidPrice);
        }
        // Keys 425 to 439 map to 21 to 35 in whole steps.
        for(int pKeys= 1;pKeys<=15;pKeys++){
            key = 424 + pKeys;
            currentBidPrice = pKeys;
            PricePoint.put(token1+key, 20+currentBidPrice);
            PricePoint.put(token2+key, 20+currentBidPrice);
        }
    }
}
