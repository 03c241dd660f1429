/*
 * Marks content handles that refer to samplers and adds no members.
 */
package render.sampler;

import content.Handle;

public interface SamplerHandle extends Handle
{
}
