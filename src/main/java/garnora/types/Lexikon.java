package garnora.types;

import java.io.Serializable;

/**
 * The vocabulary a classifier of a Model was trained on; Model keeps one
 * per klasse+fold and serializes it with the model.
 */
public class Lexikon implements Serializable {

}
