/*
 * Describes one threshold band: a name, a level, a start and end value, a colour and a direction,
 * plus static helpers that group bands by name and pick a colour for a value. Lombok generates the
 * getters, the builder and the all-args constructor, and the hand-written setters take the place
 * of Lombok's so that each passes the old value, the new value and the field name to setModified.
 * compareTo orders bands by startValue, and buildThresholdsMap uses it to sort each group.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The builder goes through the all-args constructor, which assigns the fields directly without
 * calling setModified; ConstructorProperties names its six parameters in field order.
 */
@Builder
@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"name", "level", "startValue", "endValue", "color", "direction"})))
public class PowerLevelThresholdsDto extends IntegerIdDTO implements Comparable<PowerLevelThresholdsDto> {

    public static final String DOWN_POWER = "down:power";
    public static final String DOWN_SNR = "down:snr";
    public static final String UP_TX_POWER = "up:power";
    public static final String UP_SNR = "up:snr";

    private String name;
    private ThresholdLevel level;
    private Double startValue;
    private Double endValue;
    private int color;
    private String direction;

    public PowerLevelThresholdsDto() {
    }

    // Compares startValue only; a null startValue on either side throws NullPointerException.
    public int compareTo(PowerLevelThresholdsDto o) {
        return startValue.compareTo(o.getStartValue());
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setLevel(ThresholdLevel level) {
        setModified(this.level, level, "level");
        this.level = level;
    }

    public void setStartValue(Double startValue) {
        setModified(this.startValue, startValue, "startValue");
        this.startValue = startValue;
    }

    public void setEndValue(Double endValue) {
        setModified(this.endValue, endValue, "endValue");
        this.endValue = endValue;
    }

    public void setColor(int color) {
        setModified(this.color, color, "color");
        this.color = color;
    }

    public void setDirection(String direction) {
        setModified(this.direction, direction, "direction");
        this.direction = direction;
    }

    public boolean contains(Double value) {
        // Works in tenths: each value is scaled by 10 and rounded, and the band is half-open,
        // including startValue and excluding endValue. For start 0.0 and end 5.0, 4.94 rounds to
        // 49 and is inside, while 4.96 rounds to 50 and is not. A null argument throws
        // NullPointerException on unboxing.
        long val = Math.round(value * 10D);
        return Math.round(startValue * 10D) <= val && val < Math.round(endValue * 10D);
    }

    public static Map<String, List<PowerLevelThresholdsDto>> buildThresholdsMap(List<PowerLevelThresholdsDto> thresholds) {
        // Groups bands by name into new lists, with a null name as a valid key, then sorts each
        // list by startValue. Input order stays among equal starts because Collections.sort is
        // stable.
        Map<String, List<PowerLevelThresholdsDto>> thresholdsMap = new HashMap<String, List<PowerLevelThresholdsDto>>();
        for (PowerLevelThresholdsDto dto : thresholds) {
            List<PowerLevelThresholdsDto> list = thresholdsMap.get(dto.getName());
            if (list == null) {
                list = new ArrayList<PowerLevelThresholdsDto>();
                thresholdsMap.put(dto.getName(), list);
            }
            list.add(dto);
        }
        for (List<PowerLevelThresholdsDto> thresholdsDtoList : thresholdsMap.values()) {
            Collections.sort(thresholdsDtoList);
        }

        return thresholdsMap;
    }

    @SuppressWarnings({"UnusedAssignment"})
    public static int findThresholdColor(double value, List<PowerLevelThresholdsDto> list) {
        // 0xFFFFFF marks that no earlier band has ended exactly at value.
        int color = 0xFFFFFF;
        // A null list yields 0, as does an empty list or a value that no band matches.
        if (list == null) return 0;
        for (PowerLevelThresholdsDto dto : list) {
            // Bands are checked in list order with exact double comparisons, without the rounding
            // that contains uses. For bands 0..5 with colour 1 and 5..10 with colour 2, value 5
            // matches the end of the first band, so 1 is remembered, and then the second band
            // matches on its start and returns 2.
            if ((dto.getStartValue() < value) && (value < dto.getEndValue())) return dto.getColor();
            if (dto.getStartValue() == value) return dto.getColor();
            // list.indexOf finds the first band equal to dto, so equals decides whether dto counts
            // as last.
            if ((dto.getEndValue() == value) && (list.indexOf(dto) < list.size() - 1)) {
                color = dto.getColor();
                continue;
            }//color is white
            // Reached only when indexOf places dto last: value 10 with the bands above still holds
            // the marker and returns the band's own colour 2, while a remembered colour would win.
            if (dto.getEndValue() == value)
                return (color == 0xFFFFFF) ? dto.getColor() : color;
        }
        return 0;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PowerLevelThresholdsDto)) return false;
        final PowerLevelThresholdsDto other = (PowerLevelThresholdsDto) o;
        // canEqual lets a subclass refuse equality with this class; after that the inherited
        // equals must agree, and then each field is compared, with a null matching only a null.
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$level = this.getLevel();
        final Object other$level = other.getLevel();
        if (this$level == null ? other$level != null : !this$level.equals(other$level)) return false;
        final Object this$startValue = this.getStartValue();
        final Object other$startValue = other.getStartValue();
        if (this$startValue == null ? other$startValue != null : !this$startValue.equals(other$startValue))
            return false;
        final Object this$endValue = this.getEndValue();
        final Object other$endValue = other.getEndValue();
        if (this$endValue == null ? other$endValue != null : !this$endValue.equals(other$endValue)) return false;
        if (this.getColor() != other.getColor()) return false;
        final Object this$direction = this.getDirection();
        final Object other$direction = other.getDirection();
        if (this$direction == null ? other$direction != null : !this$direction.equals(other$direction)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof PowerLevelThresholdsDto;
    }

    public int hashCode() {
        // Mixes the inherited hash and every field with the multiplier 59, using 43 for each null,
        // so equal objects hash alike.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $level = this.getLevel();
        result = result * PRIME + ($level == null ? 43 : $level.hashCode());
        final Object $startValue = this.getStartValue();
        result = result * PRIME + ($startValue == null ? 43 : $startValue.hashCode());
        final Object $endValue = this.getEndValue();
        result = result * PRIME + ($endValue == null ? 43 : $endValue.hashCode());
        result = result * PRIME + this.getColor();
        final Object $direction = this.getDirection();
        result = result * PRIME + ($direction == null ? 43 : $direction.hashCode());
        return result;
    }

    public String toString() {
        return "PowerLevelThresholdsDto(super=" + super.toString() + ", name=" + this.getName() + ", level=" + this.getLevel() + ", startValue=" + this.getStartValue() + ", endValue=" + this.getEndValue() + ", color=" + this.getColor() + ", direction=" + this.getDirection() + ")";
    }
}
