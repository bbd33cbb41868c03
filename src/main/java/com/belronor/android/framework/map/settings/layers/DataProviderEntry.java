/*
 * Binds an id and a parameter map to a tile data provider, and asks the provider's layer config
 * which past and future layer ids those parameters map to. The id and the provider are
 * package-visible fields, so classes in the same package can set them directly. Equality and
 * hashing use only the id and the parameters, so the provider itself does not affect them.
 */
package com.belronor.android.framework.map.settings.layers;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.Map;

public class DataProviderEntry {
    String id;
    ITilesDataProvider dataProvider;

    private Map<String, String> dataProviderParameters;

    public String getId() {
        return id;
    }

    public void setDataProvider(ITilesDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDataProviderParameters(Map<String, String> dataProviderParameters) {
        this.dataProviderParameters = dataProviderParameters;
    }

    public ITilesDataProvider getDataProvider() {
        return this.dataProvider;
    }

    public Map<String, String> getDataProviderParameters() {
        return this.dataProviderParameters;
    }

    public boolean isAvailable() {
        // True only when a provider is set, that provider reports future support, and its layer
        // config gives a non-null future id for the parameters. Without a provider the result is
        // false rather than an exception.
        return (dataProvider != null && dataProvider.isFutureSupported())
                ? dataProvider.getLayerConfig().getFutureLayerId(dataProviderParameters) != null
                : false;
    }

    public String getPastId() {
        // Null when no provider is set; otherwise whatever the layer config returns for the
        // current parameters, which may itself be null.
        return dataProvider != null ? dataProvider.getLayerConfig().getPastLayerId(dataProviderParameters) : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The provider is left out of the comparison, so two entries with the same id and
        // parameters but different providers are equal.
        DataProviderEntry other = (DataProviderEntry) obj;
        if (dataProviderParameters == null) {
            if (other.dataProviderParameters != null) {
                return false;
            }
        } else if (!dataProviderParameters.equals(other.dataProviderParameters)) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public String getFutureId() {
        // Same lookup as getPastId, but for the future layer; unlike isAvailable, it does not
        // check future support first.
        return dataProvider != null ? dataProvider.getLayerConfig().getFutureLayerId(dataProviderParameters) : null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((dataProviderParameters == null) ? 0 : dataProviderParameters.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Unlike equals, this also prints the provider.
        return getClass().getSimpleName() + " [id = " + id + "; dataProvider = " + dataProvider
                + "; dataProviderParameters = " + dataProviderParameters + "]";
    }
}
