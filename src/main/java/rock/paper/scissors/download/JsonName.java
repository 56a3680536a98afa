/*
 * Runtime retention is what lets ManifestLoader.read find this mark by reflection; value is the
 * JSON key it reads.
 */
package rock.paper.scissors.download;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON key that ManifestLoader reads into the annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonName {
    String value();
}
