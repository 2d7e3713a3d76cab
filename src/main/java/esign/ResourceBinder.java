package esign;

import com.belretra.util.MessageResources;

/** Runs the design and product builders on the given model. */
public final class ResourceBinder {
    public static void bindResources(PriceModuleManager model,MessageResources resources) {
        FlorDesignBuilder florDesignBuilder = new FlorDesignBuilder();
        florDesignBuilder.buildDesign(model,resources);
        DefaultProducts defaultProducts = new DefaultProducts();
        defaultProducts.buildCatalog(model,resources);
    }
}
